package com.ralnoro.util.xmlpersist.impl;

import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import com.ralnoro.util.xmlpersist.PromptsWritingContext;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * An object that writes itself to XML and reads itself back. By default its
 * content is its bean properties that can be both read and written (see
 * {@link PersistHelper} for the kinds of values); a subclass with another
 * form overrides {@link #writeContents} and {@link #read}. A subclass needs a
 * public constructor without arguments to be read back.
 */
public abstract class AbstractPersistence
{
    /** Name of the element of a property. */
    public static final String PROPERTY_ELEMENT = "Property";

    /**
     * Writes this object as an element of the document: its class, its persistence
     * ID and its content; when the context already wrote it, an element that refers to it.
     */
    public Element write(Document doc, PromptsWritingContext context)
    {
        Element element = doc.createElement(getPersistenceElementName());
        String id = context.getPersistenceID(this);
        if (!context.markWritten(this))
        {
            element.setAttribute(PromptsWritingContext.REF_ATTRIBUTE, id);
            return element;
        }
        element.setAttribute(PromptsWritingContext.CLASS_ATTRIBUTE, getClass().getName());
        element.setAttribute(PromptsWritingContext.ID_ATTRIBUTE, id);
        writeContents(doc, element, context);
        return element;
    }

    /** The tag of the element of this object: the simple name of its class. */
    protected String getPersistenceElementName()
    {
        String name = getClass().getSimpleName();
        return name.length() == 0 ? "Object" : name;
    }

    /** Writes the properties that can be read and written, one child element each. */
    protected void writeContents(Document doc, Element element, PromptsWritingContext context)
    {
        PropertyDescriptor[] properties = persistentProperties();
        for (int i = 0; i < properties.length; i++)
        {
            Object value;
            try
            {
                value = properties[i].getReadMethod().invoke(this);
            }
            catch (ReflectiveOperationException e)
            {
                context.getLogger().warn("Cannot read property " + properties[i].getName() + " of " + getClass().getName(), e);
                continue;
            }
            Element child = PersistHelper.writeValue(doc, PROPERTY_ELEMENT, value, context);
            if (child != null)
            {
                child.setAttribute("name", properties[i].getName());
                element.appendChild(child);
            }
        }
    }

    /** Sets the properties written in the element on this object. */
    public void read(Element element, PromptsReadingContext context) throws SAXException
    {
        PropertyDescriptor[] properties = persistentProperties();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element) || !PROPERTY_ELEMENT.equals(((Element) n).getTagName()))
                continue;
            Element child = (Element) n;
            String name = child.getAttribute("name");
            Method setter = null;
            for (int i = 0; i < properties.length && setter == null; i++)
            {
                if (properties[i].getName().equals(name))
                    setter = properties[i].getWriteMethod();
            }
            if (setter == null)
            {
                context.getLogger().warn("No property " + name + " in " + getClass().getName());
                continue;
            }
            Object value = PersistHelper.readValue(child, context);
            try
            {
                setter.invoke(this, value);
            }
            catch (ReflectiveOperationException | IllegalArgumentException e)
            {
                throw new SAXException("Cannot set property " + name + " of " + getClass().getName() + ": " + e, null);
            }
        }
    }

    private PropertyDescriptor[] persistentProperties()
    {
        try
        {
            BeanInfo info = Introspector.getBeanInfo(getClass(), AbstractPersistence.class);
            PropertyDescriptor[] all = info.getPropertyDescriptors();
            int n = 0;
            for (int i = 0; i < all.length; i++)
            {
                if (all[i].getReadMethod() != null && all[i].getWriteMethod() != null)
                    all[n++] = all[i];
            }
            PropertyDescriptor[] result = new PropertyDescriptor[n];
            System.arraycopy(all, 0, result, 0, n);
            return result;
        }
        catch (IntrospectionException e)
        {
            throw new IllegalStateException("Cannot inspect " + getClass().getName(), e);
        }
    }
}
