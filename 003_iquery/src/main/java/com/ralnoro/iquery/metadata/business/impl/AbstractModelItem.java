package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.NamedObjectInterface;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.ModelVersion;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.IQModelImplUtilities;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of every object of the model: identity (ID, label, description), the business
 * model that owns it, change events, the walk over the objects its definition refers to
 * (getResources), resource replacement, cloning and the XML persistence hooks.
 */
public abstract class AbstractModelItem extends IQModelImplUtilities
    implements Cloneable, NamedObjectInterface
{
    public static final String EVENT_OBJECT_DEFINITION_CHANGED = "The object's definition has changed";

    public static final String EVENT_LABEL_CHANGED = "The label has changed";

    public static final String EVENT_DESCRIPTION_CHANGED = "The description has changed";

    public static final String EVENT_ID_CHANGED = "The ID has changed";

    /** Valid argument types meaning "any expression". */
    protected static final Class[] VALID_TYPES_ANY_EXPRESSION = new Class[] { ExpressionInterface.class };

    private static final AtomicLong s_nextID = new AtomicLong(1);

    private String _id;

    private String _label;

    private String _description;

    private BusinessModel _businessModel;

    private EntityInterface _extendedAttributes;

    private boolean _unresolved;

    private transient List _listeners;

    private transient PropertyChangeListener _relay;

    private transient boolean _firing;

    protected AbstractModelItem()
    {
        _id = newID(getClass());
    }

    /** A new ID, unique in this process, made of the short class name and a number. */
    protected static String newID(Class c)
    {
        String name = c.getName();
        // "com.x.ColumnImpl" gives "Column", and with the counter at 17 the ID is "Column17". One
        // counter serves all classes, so the numbers of one class have gaps.
        name = name.substring(name.lastIndexOf('.') + 1);
        if (name.endsWith("Impl"))
            name = name.substring(0, name.length() - 4);
        return name + s_nextID.getAndIncrement();
    }

    // ---- identity

    /** The ID of a model object (null for other objects). */
    public static String idOf(Object o)
    {
        return o instanceof AbstractModelItem ? ((AbstractModelItem) o).getID() : null;
    }

    public String getID()
    {
        return _id;
    }

    public void setID(String id)
    {
        // Unlike the label, the ID may not be null or empty, and an event fires even when the ID
        // is unchanged.
        if (id == null || id.length() == 0)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("AbstractModelItem.NullID.txt"));
        _id = id;
        fireChangeEvent(EVENT_ID_CHANGED);
    }

    /** The ID inside the owning model. */
    public String getIntraModelID()
    {
        return _id;
    }

    public String getLabel()
    {
        return _label;
    }

    public void setLabel(String label)
    {
        // No event fires when the value is unchanged.
        if (same(_label, label))
            return;
        _label = label;
        fireChangeEvent(EVENT_LABEL_CHANGED);
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        if (same(_description, description))
            return;
        _description = description;
        fireChangeEvent(EVENT_DESCRIPTION_CHANGED);
    }

    public BusinessModel getBusinessModel()
    {
        return _businessModel;
    }

    public void setBusinessModel(BusinessModel model)
    {
        // No change event fires here, unlike in the label, description and ID setters.
        _businessModel = model;
    }

    public EntityInterface getExtendedAttributes()
    {
        return _extendedAttributes;
    }

    public void setExtendedAttributes(EntityInterface attributes)
    {
        _extendedAttributes = attributes;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isUnresolved()
    {
        return _unresolved;
    }

    public void setUnresolved(boolean unresolved)
    {
        _unresolved = unresolved;
    }

    /** A text naming this object for messages and logs: its kind, label and ID. */
    public String getIdentityString()
    {
        String kind = getClass().getName();
        kind = kind.substring(kind.lastIndexOf('.') + 1);
        // The kind keeps any "Impl" suffix, unlike newID, as in ColumnImpl "Sales" (Column17);
        // with no label the quotes are empty.
        StringBuilder out = new StringBuilder(kind).append(" \"");
        out.append(_label == null ? "" : _label).append("\" (").append(_id).append(')');
        return out.toString();
    }

    public String toString()
    {
        return _label != null ? _label : _id;
    }

    // ---- validity

    /** The reasons why this object cannot be used, including those of what it refers to. */
    public List getReasonsUnusable()
    {
        List reasons = new ArrayList();
        accumulateReasonsItemItselfIsUnusable(reasons);
        accumulateReasonsPromptsAreUnusable(reasons);
        // The identity map tells objects apart by reference, not by equals. This object is entered
        // first, so a cycle back to it adds its reasons only once.
        IdentityHashMap seen = new IdentityHashMap();
        seen.put(this, this);
        accumulateReasonsOfReferencedItems(reasons, seen);
        return reasons;
    }

    private void accumulateReasonsOfReferencedItems(List reasons, IdentityHashMap seen)
    {
        List direct = new ArrayList();
        accumulateDirectlyReferencedItemsInDownwardDefinition(direct);
        for (Iterator it = direct.iterator(); it.hasNext();)
        {
            // a null stands for a part the definition has no need of (a measure's hierarchy)
            Object o = it.next();
            // The seen check also keeps an object reached by two paths from adding its reasons
            // twice.
            if (!(o instanceof AbstractModelItem) || seen.containsKey(o))
                continue;
            seen.put(o, o);
            AbstractModelItem item = (AbstractModelItem) o;
            item.accumulateReasonsItemItselfIsUnusable(reasons);
            item.accumulateReasonsPromptsAreUnusable(reasons);
            item.accumulateReasonsOfReferencedItems(reasons, seen);
        }
    }

    public boolean isUsableInQuery()
    {
        return getReasonsUnusable().isEmpty();
    }

    /** Adds the problems of this object itself (not of what it refers to). */
    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        if (_unresolved)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 5, "AbstractModelItem.Unresolved.fmt.txt", new Object[] { getIdentityString() }));
    }

    /** Adds the reason that a part of the definition (a subexpression) is missing. */
    protected void addReasonReferencesNullSubexpression(List reasons)
    {
        reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 32, "Expression.ReferencesNullSubexpression.txt", new String[0]));
    }

    /** Adds the problems of the prompts this object uses. */
    protected void accumulateReasonsPromptsAreUnusable(List reasons)
    {
    }

    // ---- the objects a definition refers to

    /** Adds the objects that the definition of this object refers to directly. */
    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
    }

    public List getDirectlyReferencedItems()
    {
        List out = new ArrayList();
        accumulateDirectlyReferencedItemsInDownwardDefinition(out);
        return out;
    }

    /**
     * Returns the resources (data items, filters, prompts, columns, physical resources, ...) of
     * the given class that this definition uses. Depth 0 gives the resources used directly;
     * each further level also looks into the definitions of the resources found.
     */
    public List getResources(Class resourceClass, int depth)
    {
        List out = new ArrayList();
        collectResources(this, resourceClass, depth, out, new IdentityHashMap());
        return out;
    }

    public List getResources(Class resourceClass)
    {
        // 65535 levels works as no limit for any real chain of definitions.
        return getResources(resourceClass, 65535);
    }

    private static void collectResources(AbstractModelItem item, Class resourceClass, int depth, List out, IdentityHashMap seen)
    {
        // The start object is marked as well, so a definition that refers back to it does not walk
        // it again.
        seen.put(item, Integer.valueOf(depth));
        List direct = new ArrayList();
        item.accumulateDirectlyReferencedItemsInDownwardDefinition(direct);
        for (Iterator it = direct.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o == null)
                continue;
            // Only a resource uses up a level of depth. Sub-expressions belong to the same
            // definition and are walked at the same depth, so with depth 0 a resource used inside
            // a nested function is still found.
            int next = o instanceof BusinessModelResource ? depth - 1 : depth;
            // An object already reached with at least as much depth left has nothing new to give,
            // so it is skipped; one first reached with less depth left is walked again. This keeps
            // cycles finite and still lets a shorter path look deeper.
            if (seen.containsKey(o) && ((Integer) seen.get(o)).intValue() >= next)
                continue;
            if (o instanceof BusinessModelResource)
            {
                // This compares by identity, so two distinct but equal resources are both kept,
                // while one object is never listed twice.
                if (resourceClass.isInstance(o) && !containsSame(out, o))
                    out.add(o);
                // At depth 0 the resource is collected but not entered, and is marked with depth -
                // 1 so that further paths at this depth skip it.
                if (depth > 0 && o instanceof AbstractModelItem)
                    collectResources((AbstractModelItem) o, resourceClass, depth - 1, out, seen);
                else
                    seen.put(o, Integer.valueOf(depth - 1));
            }
            else if (o instanceof AbstractModelItem)
            {
                collectResources((AbstractModelItem) o, resourceClass, depth, out, seen);
            }
        }
    }

    private static boolean containsSame(List list, Object o)
    {
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            if (it.next() == o)
                return true;
        }
        return false;
    }

    // ---- replacement

    /** Replaces, in the fields of this object only, oldObject by newObject. */
    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
    }

    /** Called after replaceDirectReferences when a resource is being replaced. */
    protected void replaceDirectReferencesDuringResourceReplacement(Object oldObject, Object newObject)
    {
    }

    public void replaceResource(BusinessModelResource oldResource, BusinessModelResource newResource, BusinessModel model)
        throws MetadataException
    {
        replaceResource(oldResource, newResource, model, true);
    }

    /**
     * Replaces a resource by another in this definition; when recursive, also in the
     * sub-expressions (not in other resources) of this definition.
     */
    public void replaceResource(BusinessModelResource oldResource, BusinessModelResource newResource, BusinessModel model,
        boolean recursive) throws MetadataException
    {
        // This is taken before the replacement, so the recursion goes into the sub-expressions
        // held before it, not into newObject.
        List direct = new ArrayList();
        accumulateDirectlyReferencedItemsInDownwardDefinition(direct);
        replaceDirectReferences(oldResource, newResource);
        replaceDirectReferencesDuringResourceReplacement(oldResource, newResource);
        if (recursive)
        {
            for (Iterator it = direct.iterator(); it.hasNext();)
            {
                Object o = it.next();
                // Resources are shared by other definitions, so their own definitions are left
                // alone. The this check stops a self-reference from recursing forever.
                if (o != this && o instanceof AbstractModelItem && !(o instanceof BusinessModelResource))
                    ((AbstractModelItem) o).replaceResource(oldResource, newResource, model, true);
            }
        }
    }

    /** Replaces oldObject by newObject everywhere in this definition (sub-expressions included). */
    public void replaceReferences(Object oldObject, Object newObject)
    {
        List direct = new ArrayList();
        accumulateDirectlyReferencedItemsInDownwardDefinition(direct);
        replaceDirectReferences(oldObject, newObject);
        for (Iterator it = direct.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o != this && o instanceof AbstractModelItem && !(o instanceof BusinessModelResource))
                ((AbstractModelItem) o).replaceReferences(oldObject, newObject);
        }
    }

    // ---- change events

    public void addChangeListener(PropertyChangeListener listener)
    {
        if (listener == null)
            return;
        if (_listeners == null)
            _listeners = new ArrayList();
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener)
    {
        if (_listeners != null)
            _listeners.remove(listener);
    }

    /** Tells the listeners that this object changed; the event's property name is the event text. */
    protected void fireChangeEvent(String eventName)
    {
        // While listeners run, further events from this object are dropped, not queued. A listener
        // that changes this object, or two objects relaying each other's changes, therefore cannot
        // loop.
        if (_firing || _listeners == null || _listeners.isEmpty())
            return;
        _firing = true;
        try
        {
            // Old and new values are null; listeners learn only which event happened, through the
            // property name.
            PropertyChangeEvent event = new PropertyChangeEvent(this, eventName, null, null);
            // Listeners run from a snapshot, so one of them may add or remove listeners during the
            // event.
            Object[] listeners = _listeners.toArray();
            for (int i = 0; i < listeners.length; i++)
                ((PropertyChangeListener) listeners[i]).propertyChange(event);
        }
        finally
        {
            // This is reset in finally so that a listener that throws does not silence this object
            // for good.
            _firing = false;
        }
    }

    private PropertyChangeListener getRelay()
    {
        // There is one relay per object, so the instance removed in moveListeningTo is the one
        // that was added. The duplicate check in addChangeListener keeps it registered once per
        // source.
        if (_relay == null)
        {
            _relay = new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent event)
                {
                    fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
                }
            };
        }
        return _relay;
    }

    /** Stops relaying the changes of oldObject and relays those of newObject instead. */
    protected void moveListeningTo(Object oldObject, Object newObject)
    {
        if (oldObject == newObject)
            return;
        if (oldObject instanceof AbstractModelItem)
            ((AbstractModelItem) oldObject).removeChangeListener(getRelay());
        // An object never listens to itself.
        if (newObject instanceof AbstractModelItem && newObject != this)
            ((AbstractModelItem) newObject).addChangeListener(getRelay());
    }

    protected void moveListeningTo(List oldObjects, List newObjects)
    {
        // All old objects are released before the new ones are taken on, so an object in both
        // lists ends up listened to.
        if (oldObjects != null)
        {
            for (Iterator it = oldObjects.iterator(); it.hasNext();)
                moveListeningTo(it.next(), null);
        }
        if (newObjects != null)
        {
            for (Iterator it = newObjects.iterator(); it.hasNext();)
                moveListeningTo(null, it.next());
        }
    }

    /**
     * The new value of a list field: a copy of the given list (empty for null), whose objects'
     * changes this object now relays in place of those of the old list.
     */
    protected List listeningCopy(List oldObjects, List newObjects)
    {
        return listeningCopy(oldObjects, newObjects, null);
    }

    /** The same, after checking that every object of the list is of one of the valid types. */
    protected List listeningCopy(List oldObjects, List newObjects, Class[] validTypes)
    {
        // This is a copy, so later changes to the caller's list do not reach the field.
        List copy = newObjects == null ? new ArrayList() : new ArrayList(newObjects);
        // The type check comes before any listener moves, so a rejected list leaves the listening
        // unchanged.
        if (validTypes != null)
            ensureProperArgumentTypes(copy, validTypes);
        moveListeningTo(oldObjects, copy);
        return copy;
    }

    // ---- cloning

    public Object clone() throws CloneNotSupportedException
    {
        AbstractModelItem clone = (AbstractModelItem) super.clone();
        // super.clone copies fields shallowly. Without this reset the clone would share the
        // original's listener list and relay, and a clone made during dispatch would start with
        // _firing set.
        clone._listeners = null;
        clone._relay = null;
        clone._firing = false;
        return clone;
    }

    /**
     * Copies a referenced expression for a clone: sub-expressions are cloned, shared
     * resources (data items, prompts, physical resources) are kept.
     */
    protected ExpressionInterface cloneReferencedExpression(ExpressionInterface expression) throws CloneNotSupportedException
    {
        // Shared resources and objects that are not model items are returned as they are, not
        // cloned.
        if (expression == null || expression instanceof BusinessModelResource || !(expression instanceof AbstractModelItem))
            return expression;
        return (ExpressionInterface) ((AbstractModelItem) expression).clone();
    }

    protected List cloneReferencedExpressionList(List expressions) throws CloneNotSupportedException
    {
        return Utils.cloneExpressionList(expressions, false);
    }

    /** Checks that every element of the list is an instance of one of the valid types. */
    protected static void ensureProperArgumentTypes(List arguments, Class[] validTypes)
    {
        if (arguments == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("AbstractModelItem.NullList.txt"));
        for (Iterator it = arguments.iterator(); it.hasNext();)
        {
            Object o = it.next();
            boolean ok = false;
            // isInstance is false for null, so a null element is always rejected; an empty list
            // passes.
            for (int i = 0; i < validTypes.length && !ok; i++)
                ok = validTypes[i].isInstance(o);
            if (!ok)
                throw new IllegalArgumentException(IQMetadataResourceBundle.getMessageString("AbstractModelItem.BadArgumentType.fmt.txt",
                    new Object[] { o == null ? "null" : o.getClass().getName() }));
        }
    }

    // ---- XML persistence

    /** The name of the element holding the definition of this object. */
    protected String getDefinitionElementName()
    {
        String name = getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        return name.endsWith("Impl") ? name.substring(0, name.length() - 4) : name;
    }

    /** Writes this object's state into its own element. Subclasses call super first. */
    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        setAttr(thisElement, "id", _id);
        setAttr(thisElement, "label", _label);
        setAttr(thisElement, "desc", _description);
        // This is written only when true; reading defaults a missing attribute to false.
        if (_unresolved)
            setBooleanAttr(thisElement, "unresolved", true);
    }

    /** Reads back what writeDefinition wrote as attributes. */
    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        String id = attrsProvider.consumeAttr("id");
        // Without an id attribute the generated ID is kept, while label and description are set
        // even when absent, to null.
        if (id != null)
            _id = id;
        _label = attrsProvider.consumeAttr("label");
        _description = attrsProvider.consumeAttr("desc");
        _unresolved = attrsProvider.consumeBooleanAttr("unresolved", false);
    }

    /** Reads back the objects that writeDefinition wrote with writeRelatedObject(s). */
    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
    }

    /** Reads the definition from an element of the first XML form. */
    protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException
    {
        // The first form has no unresolved flag, so the field keeps its value.
        String id = getAttr(thisElement, "id");
        if (id != null)
            _id = id;
        _label = getAttr(thisElement, "label");
        _description = getAttr(thisElement, "desc");
    }

    /**
     * Writes a related object under a subelement named relationName: a reference for shared
     * resources, the object's own definition otherwise.
     */
    protected void writeRelatedObject(Object object, Element thisElement, WritingContext writingContext, String relationName)
        throws MetadataException
    {
        if (object == null)
            return;
        Element rel = writingContext.newRelationElement(thisElement, relationName);
        writingContext.writeRelated(object, rel);
    }

    protected void writeRelatedObject(Object object, Element thisElement, WritingContext writingContext, String relationName,
        ModelVersion version) throws MetadataException
    {
        // For an older target version the relation is left out entirely.
        if (writingContext.getTargetVersion().isAtLeast(version))
            writeRelatedObject(object, thisElement, writingContext, relationName);
    }

    protected void writeRelatedObjects(List objects, Element thisElement, WritingContext writingContext, String relationName)
        throws MetadataException
    {
        // Null writes nothing, while an empty list still writes an empty relation element.
        if (objects == null)
            return;
        Element rel = writingContext.newRelationElement(thisElement, relationName);
        for (Iterator it = objects.iterator(); it.hasNext();)
            writingContext.writeRelated(it.next(), rel);
    }

    protected void writeRelatedObjects(List objects, Element thisElement, WritingContext writingContext, String relationName,
        ModelVersion version) throws MetadataException
    {
        if (writingContext.getTargetVersion().isAtLeast(version))
            writeRelatedObjects(objects, thisElement, writingContext, relationName);
    }

    /** Reads, in the first XML form, the objects held under a subelement. */
    protected List v1_readItemListUnderSubelement(Element thisElement, ReadingContext readingContext, String subelementName,
        Class[] validTypes) throws MetadataException
    {
        List out = new ArrayList();
        Element sub = getSubelement(thisElement, subelementName);
        // A missing subelement gives an empty list, not an error.
        if (sub == null)
            return out;
        for (Iterator it = getChildElements(sub).iterator(); it.hasNext();)
        {
            Object o = readingContext.readV1Object((Element) it.next());
            // Children read as null are dropped before the type check, which would reject them.
            if (o != null)
                out.add(o);
        }
        try
        {
            ensureProperArgumentTypes(out, validTypes);
        }
        catch (IllegalArgumentException e)
        {
            // The exception is wrapped so callers deal with MetadataException only.
            throw new MetadataException(e, e.getMessage());
        }
        return out;
    }
}
