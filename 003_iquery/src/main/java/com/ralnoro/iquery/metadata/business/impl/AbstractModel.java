/*
 * Keeps a model's own business items, data sources and business rules in three lists, links models
 * into a parent and child tree, and relays changes of the owned objects as change events of the
 * model. When this model has no value of its own, the session, metadata service, data locale,
 * server properties and lookups by ID fall back along the parent chain. A model is read from
 * either XML form with readV1 or readV2, which first resolve the parent from parentRef and then
 * read the lists. The consume methods replace the lists and adopt each object. dispose handles the
 * children first and then detaches the model from its parent.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessItem;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessModelObject;
import com.ralnoro.iquery.metadata.business.BusinessModelResource;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.ModelVersion;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.services.session.SessionContextInterface;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of business models (information maps and data selections): the owned business
 * items, data sources and business rules, the parent and child models, the session, and the
 * XML form of the model.
 */
public abstract class AbstractModel extends AbstractModelItem implements BusinessModel, PropertyChangeListener
{
    /**
     * Event names passed to fireChangeEvent, so listeners of the model can tell what changed.
     */
    public static final String EVENT_CHILD_ADDED = "child business model added";

    public static final String EVENT_CHILD_REMOVED = "child business model removed";

    public static final String EVENT_ITEMS_CHANGED = "The business items of the model have changed";

    public static final String EVENT_DISPOSED = "The business model was disposed";

    /**
     * Transient, so it is null after deserialization; getSession then falls back to the parent's
     * session.
     */
    private transient SessionContextInterface _session;

    /**
     * Transient as well; getMetadataService fills it in again on first use.
     */
    private transient IntelligentQueryMetadataServiceInterface _service;

    /**
     * Null means the locale is inherited: getDataLocale asks the parent, or uses the JVM default
     * at the root.
     */
    private Locale _dataLocale;

    /**
     * Changed only through setParentBusinessModel, which keeps the listener registration and the
     * parent's child list in step with it.
     */
    private BusinessModel _parent;

    /**
     * Filled by addChild and removeChild, which the children's setParentBusinessModel calls on
     * their new and old parents.
     */
    private final List _children = new ArrayList();

    /**
     * Not final, because consumeRelatedObjects and readDefinitionV1 replace these lists with new
     * ones.
     */
    private List _businessItems = new ArrayList();

    private List _dataSources = new ArrayList();

    private List _businessRules = new ArrayList();

    /**
     * Set at the start of dispose so that a second call returns at once.
     */
    private boolean _disposed;

    /**
     * Leaves session and service null; the getters then fall back to the parent or, for the
     * service, to a new one.
     */
    protected AbstractModel()
    {
    }

    protected AbstractModel(SessionContextInterface session, IntelligentQueryMetadataServiceInterface service)
    {
        _session = session;
        _service = service;
    }

    // ---- context

    /** A model is its own business model. */
    public BusinessModel getBusinessModel()
    {
        return this;
    }

    public SessionContextInterface getSession()
    {
        // An explicitly set session wins; otherwise each ancestor is asked in turn.
        if (_session == null && _parent != null)
            return _parent.getSession();
        return _session;
    }

    public void setSession(SessionContextInterface session)
    {
        _session = session;
    }

    public IntelligentQueryMetadataServiceInterface getMetadataService()
    {
        // The value found is cached in _service, so a later change of the parent's service is not
        // seen by this model.
        if (_service == null)
            _service = _parent != null ? _parent.getMetadataService() : IntelligentQueryMetadataServiceFactory.newService();
        return _service;
    }

    public void setMetadataService(IntelligentQueryMetadataServiceInterface service)
    {
        _service = service;
    }

    /** The locale of the data (formats, messages about data); the parent's by default. */
    public Locale getDataLocale()
    {
        if (_dataLocale == null)
            return _parent != null ? _parent.getDataLocale() : Locale.getDefault();
        return _dataLocale;
    }

    public void setDataLocale(Locale locale)
    {
        _dataLocale = locale;
    }

    public ServerProperties getServerProperties() throws MetadataException
    {
        // Only the root of the chain supplies server properties; a model without a parent gets the
        // defaults.
        if (_parent != null)
            return _parent.getServerProperties();
        return ServerProperties.getDefault();
    }

    public Object getReferenceInfo()
    {
        // The ID is what writeDefinition stores in a child's parentRef attribute, and
        // resolveParent looks it up again through the reading context.
        return getID();
    }

    // ---- parent and children

    public BusinessModel getParentBusinessModel()
    {
        return _parent;
    }

    /** Bases this model on another one (null: none); the parent lists this model as a child. */
    public void setParentBusinessModel(BusinessModel parent)
    {
        // Setting the same parent again fires no event and changes no listener.
        if (parent == _parent)
            return;
        // Walks up from the new parent and rejects it if this model appears. For example, if A is
        // B's parent, A.setParentBusinessModel(B) reaches A and throws; so does passing this model
        // itself.
        for (BusinessModel p = parent; p != null; p = p.getParentBusinessModel())
        {
            if (p == this)
                throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("AbstractModel.ParentCycle.txt"));
        }
        // Detaches from the old parent first, so it stops notifying this model and no longer lists
        // it as a child.
        if (_parent != null)
        {
            _parent.removeChangeListener(this);
            if (_parent instanceof AbstractModel)
                ((AbstractModel) _parent).removeChild(this);
        }
        _parent = parent;
        if (parent != null)
        {
            parent.addChangeListener(this);
            if (parent instanceof AbstractModel)
                ((AbstractModel) parent).addChild(this);
        }
        // Fired for every real change, including clearing the parent with null.
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public BusinessModel getBaseModel()
    {
        // The root of the parent chain, never this model itself; null when there is no parent.
        if (_parent == null)
            return null;
        BusinessModel base = _parent;
        while (base.getParentBusinessModel() != null)
            base = base.getParentBusinessModel();
        return base;
    }

    public List getChildren()
    {
        return new ArrayList(_children);
    }

    void addChild(BusinessModel child)
    {
        // Keeps the list free of duplicates and fires EVENT_CHILD_ADDED only when the list really
        // grew.
        if (!_children.contains(child))
        {
            _children.add(child);
            fireChangeEvent(EVENT_CHILD_ADDED);
        }
    }

    void removeChild(BusinessModel child)
    {
        // remove returns false for a model that is not a child, and then no event is fired.
        if (_children.remove(child))
            fireChangeEvent(EVENT_CHILD_REMOVED);
    }

    public void dispose()
    {
        if (_disposed)
            return;
        _disposed = true;
        // Iterates a copy, because each child's dispose calls setParentBusinessModel(null), which
        // removes it from _children.
        List children = getChildren();
        for (Iterator it = children.iterator(); it.hasNext();)
            ((BusinessModel) it.next()).dispose();
        // Listeners get EVENT_DISPOSED before the definition-changed event that
        // setParentBusinessModel(null) fires.
        fireChangeEvent(EVENT_DISPOSED);
        setParentBusinessModel(null);
        // Stops listening to the items but leaves them in the list.
        for (Iterator it = _businessItems.iterator(); it.hasNext();)
        {
            Object item = it.next();
            if (item instanceof AbstractModelItem)
                ((AbstractModelItem) item).removeChangeListener(this);
        }
    }

    // ---- objects

    /** The business items owned by this model (not those of the parents). */
    public List getBusinessItems()
    {
        return new ArrayList(_businessItems);
    }

    public List getDataSources()
    {
        return new ArrayList(_dataSources);
    }

    public List getBusinessRules()
    {
        return new ArrayList(_businessRules);
    }

    /** The objects of this model: business items, data sources, business rules and child models. */
    protected List getOwnObjects()
    {
        // The order (items, data sources, rules, child models) decides which object findObjectByID
        // returns first when IDs clash.
        List out = new ArrayList(_businessItems);
        out.addAll(_dataSources);
        out.addAll(_businessRules);
        out.addAll(_children);
        return out;
    }

    /**
     * This model's matching objects come first; with includeParents the whole ancestor chain is
     * then merged in through addButNoDuplicates. Child models are among the own objects, so they
     * match a class they are instances of.
     */
    public List getObjects(boolean includeParents, Class objectClass)
    {
        List out = new ArrayList();
        for (Iterator it = getOwnObjects().iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (objectClass.isInstance(o))
                out.add(o);
        }
        if (includeParents && _parent != null)
            addButNoDuplicates(out, _parent.getObjects(true, objectClass));
        return out;
    }

    /**
     * Goes down into the children rather than up to the parents: depth 0 gives the own objects
     * only, depth 1 adds each child's own objects, depth 2 also reaches grandchildren.
     */
    public List getObjects(int depth, Class objectClass)
    {
        List out = getObjects(false, objectClass);
        if (depth > 0)
        {
            for (Iterator it = _children.iterator(); it.hasNext();)
                addButNoDuplicates(out, ((BusinessModel) it.next()).getObjects(depth - 1, objectClass));
        }
        return out;
    }

    public void addBusinessItem(BusinessItem item) throws MetadataException
    {
        // Null is rejected with an unchecked exception before any state changes.
        if (item == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("AbstractModel.NullItem.txt"));
        // Adding an item that is already present is a silent no-op with no event.
        if (_businessItems.contains(item))
            return;
        // Accepts an item with no model or with this one; an item that belongs to another model
        // raises MetadataException.
        if (item.getBusinessModel() != null && item.getBusinessModel() != this)
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("AbstractModel.ItemOfOtherModel.fmt.txt",
                new Object[] { item.getIdentityString(), getIdentityString() }));
        // adopt sets the item's model if it has none and starts listening to it before the item is
        // listed.
        adopt(item);
        _businessItems.add(item);
        // The subclass hook runs before the event, so any index it keeps is up to date when
        // listeners react.
        itemAdded(item);
        fireChangeEvent(EVENT_ITEMS_CHANGED);
    }

    /** Called when a business item was added (for subclasses that index items). */
    protected void itemAdded(BusinessItem item)
    {
    }

    public void removeBusinessItem(BusinessItem item) throws MetadataException
    {
        // Only a real removal stops the listening and fires the event. The item keeps this model
        // as its business model, so addBusinessItem accepts it again.
        if (_businessItems.remove(item))
        {
            if (item instanceof AbstractModelItem)
                ((AbstractModelItem) item).removeChangeListener(this);
            fireChangeEvent(EVENT_ITEMS_CHANGED);
        }
    }

    /**
     * Objects that are not AbstractModelItem are stored but neither bound to the model nor
     * listened to. An object that already has a model keeps it.
     */
    private void adopt(Object o)
    {
        if (o instanceof AbstractModelItem)
        {
            AbstractModelItem item = (AbstractModelItem) o;
            if (item.getBusinessModel() == null)
                item.setBusinessModel(this);
            item.addChangeListener(this);
        }
    }

    /**
     * Unlike findObjectByID, a missing item is an error: InvalidIDException instead of null.
     */
    public BusinessItem getBusinessItemByID(String id) throws InvalidIDException
    {
        BusinessItem found = findBusinessItem(id);
        if (found == null)
            throw new InvalidIDException(id);
        return found;
    }

    /**
     * Searches this model's items, then recurses into the parent only while the parent is an
     * AbstractModel. A null id throws NullPointerException at id.equals.
     */
    private BusinessItem findBusinessItem(String id)
    {
        for (Iterator it = _businessItems.iterator(); it.hasNext();)
        {
            BusinessItem item = (BusinessItem) it.next();
            if (id.equals(idOf(item)))
                return item;
        }
        return _parent instanceof AbstractModel ? ((AbstractModel) _parent).findBusinessItem(id) : null;
    }

    /**
     * The object of the ID: a business item, data source, rule or child model of this model,
     * a column of its data sources, a resource its items use; then the same in the parents.
     */
    public Object findObjectByID(String id)
    {
        // Null is answered with null here, unlike getBusinessItemByID.
        if (id == null)
            return null;
        if (id.equals(getID()))
            return this;
        List own = getOwnObjects();
        for (Iterator it = own.iterator(); it.hasNext();)
        {
            Object o = it.next();
            // Only AbstractModelItem objects are matched by their own getID here; other objects
            // can still be found through the searches below.
            if (o instanceof AbstractModelItem && id.equals(((AbstractModelItem) o).getID()))
                return o;
        }
        // A source whose columns cannot be read is logged and skipped, and the search goes on with
        // the next source.
        for (Iterator it = _dataSources.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof DataSourceTable)
            {
                try
                {
                    for (Iterator c = ((DataSourceTable) o).getColumns().iterator(); c.hasNext();)
                    {
                        Object column = c.next();
                        if (id.equals(idOf(column)))
                            return column;
                    }
                }
                catch (MetadataException e)
                {
                    // a source whose columns cannot be read holds none
                    Logger.error(e.getLocalizedMessage(), this, e);
                }
            }
            // A cube is searched through its dimensions first, then its measures, including the
            // resources each of them uses.
            if (o instanceof DataSourceCube)
            {
                Object found = findIn(((DataSourceCube) o).getDimensions(), id);
                if (found == null)
                    found = findIn(((DataSourceCube) o).getMeasures(), id);
                if (found != null)
                    return found;
            }
        }
        // Uses the same depth as getResources(Class), so resources reached through nested
        // definitions are found too.
        for (Iterator it = getResources(BusinessModelResource.class, 65535).iterator(); it.hasNext();)
        {
            Object r = it.next();
            if (id.equals(idOf(r)))
                return r;
        }
        // The parent is searched last, so an object of this model hides an object with the same ID
        // in a parent.
        return _parent instanceof AbstractModel ? ((AbstractModel) _parent).findObjectByID(id) : null;
    }

    /**
     * Each OLAP object is matched itself first, then through the resources it uses.
     */
    private static Object findIn(List olapObjects, String id)
    {
        for (Iterator it = olapObjects.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof BusinessModelResource && id.equals(idOf(o)))
                return o;
            if (o instanceof AbstractModelItem)
            {
                for (Iterator r = ((AbstractModelItem) o).getResources(BusinessModelResource.class, 65535).iterator(); r.hasNext();)
                {
                    Object res = r.next();
                    if (id.equals(idOf(res)))
                        return res;
                }
            }
        }
        return null;
    }

    public DataItem newDataItem()
    {
        return new DataItemImpl(this);
    }

    public FilterItem newFilterItem()
    {
        return new FilterItemImpl(this);
    }

    public CompoundFilter newCompoundFilter()
    {
        return new CompoundFilterImpl(this);
    }

    public DataItemReference newDataItemReference(DataItem baseItem)
    {
        return new DataItemReferenceImpl(this, baseItem);
    }

    public DataSourceTable newDataSourceTable(AccessPathToRelationalData accessPath, Table table) throws MetadataException
    {
        return new DataSourceTableImpl(this, accessPath, table);
    }

    /**
     * Unlike addBusinessItem, there is no check for a source owned by another model, and the event
     * fired is the definition-changed one rather than EVENT_ITEMS_CHANGED.
     */
    public void addDataSource(DataSource dataSource) throws MetadataException
    {
        if (dataSource == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("AbstractModel.NullItem.txt"));
        if (_dataSources.contains(dataSource))
            return;
        adopt(dataSource);
        _dataSources.add(dataSource);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public void addBusinessRule(BusinessModelObject rule) throws MetadataException
    {
        if (rule == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("AbstractModel.NullItem.txt"));
        // A duplicate rule is ignored without an event, as for data sources.
        if (_businessRules.contains(rule))
            return;
        adopt(rule);
        _businessRules.add(rule);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** OLAP when the model (or a parent) reads a cube, relational when it reads tables. */
    public StructureOfData getStructure()
    {
        // The cube test comes first, so a chain holding both a cube and tables counts as OLAP. For
        // example, a parent with a table and a child with a cube gives OLAP for the child.
        if (!getObjects(true, DataSourceCube.class).isEmpty())
            return StructureOfData.OLAP;
        if (!getObjects(true, DataSourceTable.class).isEmpty())
            return StructureOfData.RELATIONAL;
        return StructureOfData.UNKNOWN;
    }

    public List getResources(Class resourceClass)
    {
        return getResources(resourceClass, 65535);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // Only the three owned lists are direct references; parent and child models are not.
        intoList.addAll(_businessItems);
        intoList.addAll(_dataSources);
        intoList.addAll(_businessRules);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_businessItems, oldObject, newObject);
        replaceInList(_dataSources, oldObject, newObject);
        replaceInList(_businessRules, oldObject, newObject);
    }

    /** Replaces a resource by another in every item and rule of the model. */
    public void replaceResource(BusinessModelResource oldResource, BusinessModelResource newResource, BusinessModel model,
        boolean recursive) throws MetadataException
    {
        // The lists are replaced first, so the copy taken next already holds the new resource; it
        // is skipped so it is not asked to replace within itself.
        replaceDirectReferences(oldResource, newResource);
        List all = new ArrayList(_businessItems);
        all.addAll(_businessRules);
        for (Iterator it = all.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof AbstractModelItem && o != newResource)
                ((AbstractModelItem) o).replaceResource(oldResource, newResource, model, recursive);
        }
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** Relays the changes of the owned objects as changes of the model. */
    public void propertyChange(PropertyChangeEvent event)
    {
        Object source = event.getSource();
        // Only events from the owned items, rules and sources are relayed. Events from the parent,
        // which this model also listens to, fail the test and are not passed on.
        if (source != this && (_businessItems.contains(source) || _businessRules.contains(source) || _dataSources.contains(source)))
            fireChangeEvent(getDefinitionChangedEvent());
    }

    /** The event fired when the definition of the model changes. */
    protected String getDefinitionChangedEvent()
    {
        // Subclasses can override this to fire a different event name for relayed changes.
        return EVENT_OBJECT_DEFINITION_CHANGED;
    }

    public void addChangeListener(PropertyChangeListener listener)
    {
        super.addChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener)
    {
        super.removeChangeListener(listener);
    }

    // ---- XML

    /** Writes the model as a new child element of parent and returns it. */
    public Element write(Element parent) throws MetadataException
    {
        // Each call uses a new WritingContext, so state from one write does not carry into the
        // next.
        return new WritingContext(this, parent.getOwnerDocument()).writeObject(this, parent);
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Records the target version in "ver" so readers can choose between the two XML forms.
        setModelVersionAttr(thisElement, "ver", writingContext.getTargetVersion());
        if (_parent != null)
            setAttr(thisElement, "parentRef", String.valueOf(_parent.getReferenceInfo()));
        // Written only when set explicitly, so an inherited locale stays inherited after reading
        // back.
        if (_dataLocale != null)
            setAttr(thisElement, "dataLocale", _dataLocale.toLanguageTag());
        // Data sources are written before the items and rules that may refer to them.
        writingContext.writeDefinitions(_dataSources, thisElement, "DataSources");
        writingContext.writeDefinitions(_businessItems, thisElement, "BusinessItems");
        writingContext.writeDefinitions(_businessRules, thisElement, "BusinessRules");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // "ver" and "parentRef" are consumed but not used here; resolveParent sets the parent from
        // parentRef.
        attrsProvider.consumeAttr("ver");
        attrsProvider.consumeAttr("parentRef");
        String locale = attrsProvider.consumeAttr("dataLocale");
        if (locale != null)
            _dataLocale = Locale.forLanguageTag(locale);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Starts from empty lists, so whatever the model held before is dropped. Each object is
        // adopted, and itemAdded rebuilds subclass indexes; no EVENT_ITEMS_CHANGED is fired.
        _dataSources = new ArrayList();
        _businessItems = new ArrayList();
        _businessRules = new ArrayList();
        for (Iterator it = riHolder.consumeObjects("DataSources").iterator(); it.hasNext();)
        {
            Object o = it.next();
            adopt(o);
            _dataSources.add(o);
        }
        for (Iterator it = riHolder.consumeObjects("BusinessItems").iterator(); it.hasNext();)
        {
            Object o = it.next();
            adopt(o);
            _businessItems.add(o);
            if (o instanceof BusinessItem)
                itemAdded((BusinessItem) o);
        }
        for (Iterator it = riHolder.consumeObjects("BusinessRules").iterator(); it.hasNext();)
        {
            Object o = it.next();
            adopt(o);
            _businessRules.add(o);
        }
    }

    protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException
    {
        super.readDefinitionV1(thisElement, readingContext);
        String locale = getAttr(thisElement, "dataLocale");
        if (locale != null)
            _dataLocale = Locale.forLanguageTag(locale);
        // The model is registered with the reading context before its lists are read.
        readingContext.register(this);
        _dataSources = v1_readItemListUnderSubelement(thisElement, readingContext, "DataSources", new Class[] { DataSource.class });
        _businessItems = v1_readItemListUnderSubelement(thisElement, readingContext, "BusinessItems", new Class[] { BusinessItem.class });
        _businessRules = v1_readItemListUnderSubelement(thisElement, readingContext, "BusinessRules", new Class[] { BusinessModelObject.class });
        // Adoption happens only after all three lists are read.
        for (Iterator it = getOwnObjects().iterator(); it.hasNext();)
            adopt(it.next());
    }

    /** True when the version is that of the second XML form. */
    protected boolean checkModelVersion(ModelVersion version)
    {
        // True for version 2 and any later version; false for version 1 or null.
        return version != null && version.isAtLeast(ModelVersion.VERSION_92M3);
    }

    /** Finds the parent named by the element's parentRef (the models to reuse first). */
    private void resolveParent(Element element, ReadingContext readingContext) throws MetadataException
    {
        String parentRef = getAttr(element, "parentRef");
        if (parentRef == null)
            return;
        // The parent must already be known to the reading context; otherwise MetadataException
        // names the missing reference.
        BusinessModel parent = readingContext.findModel(parentRef);
        if (parent == null)
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("AbstractModel.ParentNotFound.fmt.txt",
                new Object[] { parentRef }));
        // Takes the parent's session only if none was set, then attaches through
        // setParentBusinessModel, which also runs the cycle check.
        if (getSession() == null)
            setSession(parent.getSession());
        setParentBusinessModel(parent);
    }

    /** Reads the model from an element of the second XML form. */
    protected void readV2(Element element, ReadingContext readingContext) throws MetadataException
    {
        // The parent is resolved before the body is read, so fallbacks to the parent already work
        // while the definitions load.
        resolveParent(element, readingContext);
        readingContext.readModel(this, element);
    }

    /** Reads the model from an element of the first XML form. */
    protected void readV1(Element element, ReadingContext readingContext) throws MetadataException
    {
        // Same order as readV2: parent first, then the first-form definition.
        resolveParent(element, readingContext);
        readDefinitionV1(element, readingContext);
    }

    /** A text telling the state of the model and of its parents, for debugging. */
    protected String getFamilyStateDebugString()
    {
        StringBuilder out = new StringBuilder();
        // One line per model, from this model up to the root; the item lists are shown only for
        // AbstractModel ancestors.
        for (BusinessModel m = this; m != null; m = m.getParentBusinessModel())
        {
            out.append(m.getIdentityString());
            if (m instanceof AbstractModel)
                out.append(" items=").append(((AbstractModel) m)._businessItems);
            out.append('\n');
        }
        return out.toString();
    }

    public String getIdentityString()
    {
        return super.getIdentityString();
    }
}
