/*
 * Tracks one read of a business model from XML and resolves IDs against the document, the parent
 * model and a map of models to reuse. For the second form, readModel first walks the element tree
 * and instantiates every definition element, recording element and object both ways and each ID,
 * in post-order; it then hands each object its attributes and related objects. Because every
 * object exists before any is given its relations, references to objects defined later in the
 * document still resolve. The first form reads one object at a time through readV1Object and
 * register. Resolved IDs are cached, so one context serves exactly one read.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.impl.IQModelImplUtilities;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The state of one read of a business model from XML (see WritingContext for the form).
 * Reading makes every object of the document first, then hands each object its attributes
 * and its related objects, references resolved against the document, the model's parents
 * and the models given for reuse.
 */
public class ReadingContext extends IQModelImplUtilities
{
    /**
     * The model being read; used to reach the metadata service and the parent model, and excluded
     * when searching the models to reuse.
     */
    private final AbstractModel _model;

    /**
     * Keyed by reference information; the values are searched as well, so a model stored under
     * another key is still found by its own reference information.
     */
    private Map _modelsToReuse = new HashMap();

    /**
     * IDs seen in the document, plus every ID resolve has found elsewhere, so each ID is searched
     * for only once.
     */
    private final Map _byID = new HashMap();

    private final IdentityHashMap _objectOfElement = new IdentityHashMap();

    /**
     * Filled by scan after an item's nested definitions, so children precede their parents and the
     * model itself comes last.
     */
    private final List _postOrder = new ArrayList();

    private final IdentityHashMap _elementOfObject = new IdentityHashMap();

    public ReadingContext(AbstractModel model)
    {
        _model = model;
    }

    public void setModelsToReuse(Map models)
    {
        // Null becomes an empty map so lookups never test for null; a non-null map is kept as
        // given, not copied.
        _modelsToReuse = models == null ? new HashMap() : models;
    }

    /** Finds a business model by its reference information: first among the models to reuse, then in the service. */
    public BusinessModel findModel(Object referenceInfo)
    {
        if (referenceInfo == null)
            return null;
        // A direct key hit wins; only then are all values compared by reference information, and
        // finally the service is asked.
        Object found = _modelsToReuse.get(referenceInfo);
        if (found instanceof BusinessModel)
            return (BusinessModel) found;
        for (Iterator it = _modelsToReuse.values().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof BusinessModel && referenceInfo.equals(((BusinessModel) o).getReferenceInfo()))
                return (BusinessModel) o;
        }
        IntelligentQueryMetadataServiceInterface service = _model == null ? null : _model.getMetadataService();
        return service == null ? null : service.findBusinessModel(referenceInfo);
    }

    // ---- second XML form

    /** Reads the definition of the model from its element. */
    public void readModel(AbstractModel model, Element element) throws MetadataException
    {
        // Scanning must finish before consuming, so that _byID holds every ID in the document when
        // relations are resolved.
        scan(model, element);
        consumeAll();
    }

    private void scan(AbstractModelItem item, Element element) throws MetadataException
    {
        _objectOfElement.put(element, item);
        _elementOfObject.put(item, element);
        String id = getAttr(element, "id");
        if (id != null && id.length() > 0)
            _byID.put(id, item);
        for (Iterator rels = getChildElements(element).iterator(); rels.hasNext();)
        {
            Element rel = (Element) rels.next();
            // A child carrying the class attribute is itself a definition, not a relation, and is
            // skipped here.
            if (rel.hasAttribute(WritingContext.CLASS_ATTR))
                continue;
            for (Iterator defs = getChildElements(rel).iterator(); defs.hasNext();)
            {
                Element def = (Element) defs.next();
                // The containsKey test keeps an element from being instantiated twice.
                if (def.hasAttribute(WritingContext.CLASS_ATTR) && !_objectOfElement.containsKey(def))
                    scan(instantiate(def), def);
            }
        }
        _postOrder.add(item);
    }

    private void consumeAll() throws MetadataException
    {
        // Iterates over a copy and clears the list first, so a later read with this context starts
        // from an empty order.
        List objects = new ArrayList(_postOrder);
        _postOrder.clear();
        for (Iterator it = objects.iterator(); it.hasNext();)
        {
            AbstractModelItem item = (AbstractModelItem) it.next();
            Element element = (Element) _elementOfObject.get(item);
            try
            {
                item.consumeAttributes(new AttributesProvider(element));
                item.consumeRelatedObjects(relatedObjectsOf(element));
            }
            catch (SAXException e)
            {
                // Only SAXException is wrapped, with the element's tag name and the original
                // message.
                throw new MetadataException(e, IQMetadataResourceBundle.getMessageString("ReadingContext.BadElement.fmt.txt",
                    new Object[] { element.getTagName(), e.getMessage() }));
            }
        }
    }

    private RelatedObjectListsHolder relatedObjectsOf(Element element) throws MetadataException
    {
        RelatedObjectListsHolder holder = new RelatedObjectListsHolder();
        for (Iterator rels = getChildElements(element).iterator(); rels.hasNext();)
        {
            Element rel = (Element) rels.next();
            if (rel.hasAttribute(WritingContext.CLASS_ATTR))
                continue;
            String name = rel.getTagName();
            // Declaring the relation first means an empty relation still counts as present for
            // hasRelation.
            holder.addRelation(name);
            for (Iterator defs = getChildElements(rel).iterator(); defs.hasNext();)
                holder.addObject(name, objectOf((Element) defs.next()));
        }
        return holder;
    }

    private Object objectOf(Element element) throws MetadataException
    {
        String tag = element.getTagName();
        if (element.hasAttribute(WritingContext.CLASS_ATTR))
            return _objectOfElement.get(element);
        if (tag.equals(WritingContext.REF_ELEMENT))
            return resolve(element.getAttribute("id"));
        if (tag.equals(WritingContext.VALUE_ELEMENT))
            return value(element.getAttribute("type"), element.getAttribute("value"));
        // Any other element becomes a null entry in the relation.
        return null;
    }

    private static Object value(String type, String text)
    {
        // Type names are full class names, e.g. type java.lang.Integer with value 42 gives Integer
        // 42; an unknown type leaves the text as a String.
        if (Integer.class.getName().equals(type))
            return Integer.valueOf(text);
        if (Long.class.getName().equals(type))
            return Long.valueOf(text);
        if (Double.class.getName().equals(type))
            return Double.valueOf(text);
        if (Boolean.class.getName().equals(type))
            return Boolean.valueOf(text);
        return text;
    }

    /** Finds the object of an ID: in the document, then in the model's chain and in the models to reuse. */
    public Object resolve(String id) throws MetadataException
    {
        Object found = _byID.get(id);
        if (found != null)
            return found;
        if (_model != null)
        {
            BusinessModel parent = _model.getParentBusinessModel();
            // Only a parent that is an AbstractModel can be searched.
            if (parent instanceof AbstractModel)
                found = ((AbstractModel) parent).findObjectByID(id);
        }
        for (Iterator it = _modelsToReuse.values().iterator(); found == null && it.hasNext();)
        {
            Object o = it.next();
            // The model being read is skipped, since its own objects are already in _byID.
            if (o instanceof AbstractModel && o != _model)
                found = ((AbstractModel) o).findObjectByID(id);
        }
        if (found == null)
            throw new InvalidIDException(id);
        // Cached so that later references to the same ID skip the search.
        _byID.put(id, found);
        return found;
    }

    /** Makes the object of a definition element (its "class" attribute names the class). */
    protected AbstractModelItem instantiate(Element element) throws MetadataException
    {
        String className = element.getAttribute(WritingContext.CLASS_ATTR);
        try
        {
            // The class is loaded without initialisation and checked to be a model item before any
            // constructor runs.
            Class c = Class.forName(className, false, ReadingContext.class.getClassLoader());
            if (!AbstractModelItem.class.isAssignableFrom(c))
                throw new MetadataException(IQMetadataResourceBundle.getMessageString("ReadingContext.NotAModelObject.fmt.txt",
                    new Object[] { className }));
            // Requires a no-argument constructor; setAccessible lets a non-public one be used.
            Constructor constructor = c.getDeclaredConstructor(new Class[0]);
            constructor.setAccessible(true);
            Object o = constructor.newInstance(new Object[0]);
            if (!(o instanceof AbstractModelItem))
                throw new MetadataException(IQMetadataResourceBundle.getMessageString("ReadingContext.NotAModelObject.fmt.txt",
                    new Object[] { className }));
            return (AbstractModelItem) o;
        }
        catch (MetadataException e)
        {
            // Rethrown unchanged so that the not-a-model-object message is not rewrapped by the
            // general handler below.
            throw e;
        }
        catch (Exception e)
        {
            throw new MetadataException(e, IQMetadataResourceBundle.getMessageString("ReadingContext.CannotMake.fmt.txt",
                new Object[] { className }));
        }
    }

    // ---- first XML form

    /** Reads an object of the first XML form: a definition element or a reference. */
    public Object readV1Object(Element element) throws MetadataException
    {
        if (element.getTagName().equals(WritingContext.REF_ELEMENT))
            return resolve(element.getAttribute("id"));
        if (element.getTagName().equals(WritingContext.VALUE_ELEMENT))
            return value(element.getAttribute("type"), element.getAttribute("value"));
        if (!element.hasAttribute(WritingContext.CLASS_ATTR))
            return null;
        AbstractModelItem item = instantiate(element);
        // Registered only after readDefinitionV1, so the ID used is the one the definition set.
        item.readDefinitionV1(element, this);
        _byID.put(item.getID(), item);
        return item;
    }

    /** Notes an object read in the first XML form so that later references find it. */
    public void register(AbstractModelItem item)
    {
        // A second item with the same ID replaces the first in the map.
        _byID.put(item.getID(), item);
    }
}
