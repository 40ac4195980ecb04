package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.ModelVersion;

import java.util.IdentityHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The state of one write of a business model to XML: the document, the version written,
 * and which objects were already written.
 * <p>
 * Every object definition is an element carrying a "class" attribute (the Java class to make
 * when reading). A related object goes under a relation element (no "class" attribute), either
 * as its own definition or, for shared resources, as an &lt;ObjectRef id="..."/&gt;.
 */
public class WritingContext
{
    public static final String CLASS_ATTR = "class";

    public static final String REF_ELEMENT = "ObjectRef";

    public static final String VALUE_ELEMENT = "Value";

    private final Document _document;

    private final ModelVersion _version;

    private final IdentityHashMap _written = new IdentityHashMap();

    public WritingContext(BusinessModel model, Document document)
    {
        this(model, document, ModelVersion.VERSION_CURRENT);
    }

    public WritingContext(BusinessModel model, Document document, ModelVersion version)
    {
        _document = document;
        _version = version;
    }

    public ModelVersion getTargetVersion()
    {
        return _version;
    }

    /** Appends a relation element of the given name to the element of an object. */
    public Element newRelationElement(Element owner, String relationName)
    {
        Element rel = _document.createElement(relationName);
        owner.appendChild(rel);
        return rel;
    }

    /** Writes the definition of an object as a new child element of parent. */
    public Element writeObject(AbstractModelItem item, Element parent) throws MetadataException
    {
        Element element = _document.createElement(item.getDefinitionElementName());
        element.setAttribute(CLASS_ATTR, item.getClass().getName());
        parent.appendChild(element);
        _written.put(item, element);
        item.writeDefinition(element, this);
        return element;
    }

    /** Writes a reference to an object that is defined elsewhere. */
    public Element writeReference(Object object, Element parent)
    {
        Element ref = _document.createElement(REF_ELEMENT);
        String id = object instanceof AbstractModelItem ? ((AbstractModelItem) object).getID() : String.valueOf(object);
        ref.setAttribute("id", id);
        parent.appendChild(ref);
        return ref;
    }

    /**
     * Writes a related object under its relation element: shared resources (data items,
     * filters, prompts, data sources, physical resources) as references, other objects
     * (sub-expressions, steps, properties) as their definition, strings and numbers as values.
     */
    public void writeRelated(Object object, Element relationElement) throws MetadataException
    {
        if (object == null)
        {
            relationElement.appendChild(_document.createElement("Null"));
        }
        else if (object instanceof BusinessModelResource || _written.containsKey(object))
        {
            writeReference(object, relationElement);
        }
        else if (object instanceof AbstractModelItem)
        {
            writeObject((AbstractModelItem) object, relationElement);
        }
        else if (object instanceof String || object instanceof Number || object instanceof Boolean)
        {
            Element value = _document.createElement(VALUE_ELEMENT);
            value.setAttribute("type", object.getClass().getName());
            value.setAttribute("value", object.toString());
            relationElement.appendChild(value);
        }
        else
        {
            throw new MetadataException(IQMetadataResourceBundle.getMessageString("WritingContext.CannotWrite.fmt.txt",
                new Object[] { object.getClass().getName() }));
        }
    }

    /** Writes the definitions of objects owned by the object being written. */
    public void writeDefinitions(java.util.List items, Element owner, String relationName) throws MetadataException
    {
        Element rel = newRelationElement(owner, relationName);
        for (java.util.Iterator it = items.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof AbstractModelItem && !_written.containsKey(o))
                writeObject((AbstractModelItem) o, rel);
            else
                writeRelated(o, rel);
        }
    }
}
