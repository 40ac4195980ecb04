/*
 * Keeps a query's definition: an ordered list of selected items, each a data item with a role,
 * plus filters, a sort order, an explicit join path, per-role steps, sort criteria, sort
 * directions and total types, boolean query properties, and totals and empty-data settings. From
 * these it derives effective result items and sort order, cached prompt values and prompt cascade
 * rules. Most setters fire EVENT_QUERY_DEFINITION_CHANGED after updating state; setQueryProperty
 * fires only when the stored value changes, and the totals mode and empty-data format fire their
 * own event names. propertyChange relays events from the parent model, the filters and the result
 * items. The definition is written by writeDefinition and read back by consumeAttributes and
 * consumeRelatedObjects, or by readDefinitionV1 for the older form; readInNewDataSelection and
 * copy build new instances from that XML.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.entities.AggregateEntity;
import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.BusinessQueryActionType;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.BusinessQueryTotalLocationType;
import com.ralnoro.iquery.metadata.business.BusinessQueryTotalModeType;
import com.ralnoro.iquery.metadata.business.CascadeRule;
import com.ralnoro.iquery.metadata.business.CascadeRuleSet;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.ExplicitJoinPathSupport;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.LookThroughDataSelection;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.RequiredDataSources;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.MultipleConditionalExpression;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.services.session.SessionContextInterface;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A data selection: its selected (result) items with their roles, filters, sort order,
 * query properties, totals and OLAP axis settings, prompt values and business rules.
 */
public class DataSelectionImpl extends AbstractModel implements DataSelection, ExplicitJoinPathSupport
{
    /** The event the query fires when its definition changes. */
    public static final String EVENT_QUERY_DEFINITION_CHANGED =
        "The query's definition has changed and may cause different resultset results since prior to the definition change.";

    /**
     * Element name returned by getDefinitionElementName.
     */
    public static final String ELEMENT_DATA_SELECTION = "DataSelection";

    /**
     * Returned by getTotalType for a role with no stored type, and stored by setTotalType when it
     * is given null.
     */
    public static final String TOTAL_NONE = "TOTAL_NONE";

    /**
     * Ordered SelectedItem entries, each pairing a data item with its role. The add and insert
     * methods first look the item up by identity, so they change or move an existing entry instead
     * of adding a second one.
     */
    private List _selectedItems = new ArrayList();

    /**
     * Contents are checked to be FilterItems by setFilters; the list is replaced as a whole rather
     * than edited in place, except by replaceDirectReferences.
     */
    private List _filters = new ArrayList();

    /**
     * Data items that give sort priority; setSortOrderPrecedence checks each one with checkItem.
     */
    private List _sortOrderPrecedence = new ArrayList();

    /**
     * Holds only properties set explicitly; a missing key reads as the property's default.
     * Insertion order is kept, and writeDefinition writes the attributes in that order.
     */
    private Map _queryProperties = new LinkedHashMap();

    /**
     * Role to list of steps; a role with no entry reads as an empty list.
     */
    private final Map _steps = new HashMap();

    private final Map _sortCriteria = new HashMap();

    /**
     * Role to sort direction; a role with no entry reads as SORT_NONE.
     */
    private final Map _sortDirections = new HashMap();

    /**
     * Role to total type string; a role with no entry reads as TOTAL_NONE.
     */
    private final Map _totalTypes = new HashMap();

    private BusinessQueryTotalModeType _totalMode = BusinessQueryTotalModeType.CUBE_VALUES;

    private BusinessQueryTotalLocationType _totalLocation = BusinessQueryTotalLocationType.TOTAL_TOTAL_ROW_BOTTOM_COLUMN_RIGHT;

    private boolean _axisValuesCoalesced;

    private String _emptyDataFormat;

    /**
     * Written to XML only when it is not empty.
     */
    private List _explicitJoinPath = new ArrayList();

    /**
     * Built lazily by getPromptValues and cleared by setFilters; it is transient, so it is not
     * serialized and is rebuilt on next use.
     */
    private transient PromptValuesInterface _promptValues;

    /**
     * Created on first use by getInternalEntity; transient like _promptValues.
     */
    private transient EntityInterface _entity;

    /**
     * Used by readInNewDataSelection through reflection; the session and service are set
     * afterwards.
     */
    public DataSelectionImpl()
    {
    }

    /** A data selection based on another one (see LookThroughDataSelectionImpl). */
    public DataSelectionImpl(DataSelectionImpl parent)
    {
        // The new selection uses the parent's session and metadata service and records the parent
        // as its parent model.
        super(parent.getSession(), parent.getMetadataService());
        setParentBusinessModel(parent);
    }

    public DataSelectionImpl(SessionContextInterface session, IntelligentQueryMetadataServiceInterface service)
    {
        super(session, service);
    }

    protected String getDefinitionChangedEvent()
    {
        return EVENT_QUERY_DEFINITION_CHANGED;
    }

    public DataSelection getParentDataSelection()
    {
        BusinessModel parent = getParentBusinessModel();
        // Null when the parent is missing or is not a DataSelection, for example when the parent
        // is a BusinessQuery, which getParentQuery returns instead.
        return parent instanceof DataSelection ? (DataSelection) parent : null;
    }

    public BusinessQuery getParentQuery()
    {
        BusinessModel parent = getParentBusinessModel();
        return parent instanceof BusinessQuery ? (BusinessQuery) parent : null;
    }

    public StructureOfData getInputStructure()
    {
        // The input structure is the selection's own structure.
        return getStructure();
    }

    // ---- result items

    public void addResultItem(DataItem item, Role role) throws MetadataException
    {
        // checkItem runs before the role check, so a null item fails with the item message even
        // when the role is also null.
        checkItem(item);
        if (role == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("DataSelection.NullRole.txt"));
        SelectedItem selected = findSelected(item);
        // An item that is already selected keeps its position and SelectedItem object; only its
        // role changes.
        if (selected != null)
            selected.setRole(role);
        else
            _selectedItems.add(newSelected(item, role));
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public void addResultItems(List items, Role role) throws MetadataException
    {
        // Each item is added and fires its own event. If one fails, the items before it stay
        // added.
        for (Iterator it = items.iterator(); it.hasNext();)
            addResultItem((DataItem) it.next(), role);
    }

    /** Puts the item among the result items at the index (of the result items). */
    public void insertResultItemsAt(DataItem item, Role role, int index) throws MetadataException
    {
        checkItem(item);
        SelectedItem selected = findSelected(item);
        // An existing entry is taken out and reused, so its other settings survive the move; only
        // a new item gets a fresh SelectedItem.
        if (selected != null)
            _selectedItems.remove(selected);
        else
            selected = newSelected(item, role);
        selected.setRole(role);
        // The index counts positions after the removal and is clamped to that range. For example,
        // moving the first of three items to index 5 removes it (size 2), then min(5, 2) = 2
        // appends it at the end; a negative index inserts at the front.
        _selectedItems.add(Math.max(0, Math.min(index, _selectedItems.size())), selected);
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public void insertSelectedItemAt(SelectedItem selectedItem, int index) throws MetadataException
    {
        checkItem(selectedItem.getItem());
        // Any entry for the same data item is dropped, so the given SelectedItem takes its place
        // at the clamped index.
        SelectedItem old = findSelected(selectedItem.getItem());
        if (old != null)
            _selectedItems.remove(old);
        _selectedItems.add(Math.max(0, Math.min(index, _selectedItems.size())), selectedItem);
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    /** Makes the items the result items, in order; items already selected keep their role, the others are columns. */
    public void setResultItems(List items) throws MetadataException
    {
        // Built into a new list: items already selected reuse their entries and roles, new ones
        // become COLUMN, and selected items missing from the argument are dropped.
        List selected = new ArrayList();
        for (Iterator it = items.iterator(); it.hasNext();)
        {
            DataItem item = (DataItem) it.next();
            checkItem(item);
            SelectedItem old = findSelected(item);
            selected.add(old != null ? old : newSelected(item, Role.COLUMN));
        }
        // The list is replaced only after every item has passed checkItem, so a rejected item
        // leaves the old selection in place.
        _selectedItems = selected;
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    private SelectedItem newSelected(DataItem item, Role role)
    {
        SelectedItem selected = new SelectedItem(item, role);
        // Links the entry to this model; consumeRelatedObjects does the same for entries read from
        // XML.
        selected.setBusinessModel(this);
        return selected;
    }

    private SelectedItem findSelected(DataItem item)
    {
        for (Iterator it = _selectedItems.iterator(); it.hasNext();)
        {
            SelectedItem s = (SelectedItem) it.next();
            // Matches by identity (==), not equals, so an equal but distinct DataItem object is
            // not found.
            if (s.getItem() == item)
                return s;
        }
        return null;
    }

    /** The item must belong to this selection or to a model it is based on. */
    private void checkItem(DataItem item) throws MetadataException
    {
        // A null item is an IllegalArgumentException, while an item from an unrelated model is a
        // MetadataException.
        if (item == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("DataSelection.NullItem.txt"));
        BusinessModel owner = item.getBusinessModel();
        // An item with no business model is accepted without further checks.
        if (owner == null)
            return;
        // Walks from this selection up through its parents; an item owned by, say, the grandparent
        // passes, and one owned by a child or sibling fails.
        for (BusinessModel m = this; m != null; m = m.getParentBusinessModel())
        {
            if (m == owner)
                return;
        }
        throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataSelection.ItemNotInModel.fmt.txt",
            new Object[] { item.getIdentityString(), getIdentityString() }));
    }

    public List getResultItems()
    {
        List out = new ArrayList();
        for (Iterator it = _selectedItems.iterator(); it.hasNext();)
            out.add(((SelectedItem) it.next()).getItem());
        // A new list each call, so callers may change it without touching _selectedItems.
        return out;
    }

    public List getResultItems(Role role)
    {
        List out = new ArrayList();
        for (Iterator it = _selectedItems.iterator(); it.hasNext();)
        {
            SelectedItem s = (SelectedItem) it.next();
            // Roles are compared by identity.
            if (s.getRole() == role)
                out.add(s.getItem());
        }
        return out;
    }

    public Role getResultItemRole(DataItem item)
    {
        SelectedItem s = findSelected(item);
        return s == null ? null : s.getRole();
    }

    public void setResultItemRole(DataItem item, Role role) throws MetadataException
    {
        SelectedItem s = findSelected(item);
        // Only an item that is already selected can have its role changed; anything else,
        // including null, throws.
        if (s == null)
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataSelection.NotAResultItem.fmt.txt",
                new Object[] { item == null ? null : item.getIdentityString() }));
        s.setRole(role);
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public List getSelectedItems()
    {
        // A shallow copy: the list is new, but the SelectedItem objects are the ones held here.
        return new ArrayList(_selectedItems);
    }

    public List getSelectedItems(Role role)
    {
        List out = new ArrayList();
        for (Iterator it = _selectedItems.iterator(); it.hasNext();)
        {
            SelectedItem s = (SelectedItem) it.next();
            if (s.getRole() == role)
                out.add(s);
        }
        return out;
    }

    /**
     * The result items; for a look-through selection, followed by the parent's (unless the
     * EFFECTIVE_RESULT_ITEMS_IGNORE_PARENT_ITEMS property is set).
     */
    public List getEffectiveResultItems()
    {
        // getResultItems returns a fresh list, so appending the parent's items below does not
        // change _selectedItems.
        List out = getResultItems();
        DataSelection parent = getParentDataSelection();
        if (this instanceof LookThroughDataSelection && parent != null
            && !getQueryProperty(BusinessQueryProperty.EFFECTIVE_RESULT_ITEMS_IGNORE_PARENT_ITEMS))
            Utils.addButNoDuplicates(out, parent.getEffectiveResultItems());
        return out;
    }

    // ---- filters

    public List getFilters()
    {
        return new ArrayList(_filters);
    }

    public void setFilters(List filters) throws MetadataException
    {
        // null becomes an empty list, and the caller's list is copied rather than kept.
        List copy = filters == null ? new ArrayList() : new ArrayList(filters);
        for (Iterator it = copy.iterator(); it.hasNext();)
        {
            Object f = it.next();
            // Every element is checked before any state changes, so a rejected element leaves the
            // old filters in place.
            if (!(f instanceof FilterItem))
                throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataSelection.NotAFilter.fmt.txt",
                    new Object[] { f }));
        }
        moveListeningTo(_filters, copy);
        _filters = copy;
        // The cached prompt values are built from the filters, so they are dropped and rebuilt on
        // the next getPromptValues.
        _promptValues = null;
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public List getEffectiveFilters()
    {
        // Here the effective filters are the same copy that getFilters returns.
        return getFilters();
    }

    // ---- query properties

    public boolean getQueryProperty(BusinessQueryProperty property)
    {
        if (property == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("LookThroughDataSelectionNullQuery.txt"));
        Boolean value = (Boolean) _queryProperties.get(property);
        // An unset property gives the property's own default.
        return value != null ? value.booleanValue() : property.getDefaultValue();
    }

    public void setQueryProperty(BusinessQueryProperty property, boolean value) throws MetadataException
    {
        // The check runs first, so a rejected value is never stored and no event fires.
        setQueryPropertyCheck(property, value);
        Boolean old = (Boolean) _queryProperties.put(property, Boolean.valueOf(value));
        // An event fires on the first set, even to the default value, and after that only when the
        // value flips; setting true twice fires once.
        if (old == null || old.booleanValue() != value)
            fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    /** Checks that the property may be set to the value. */
    protected void setQueryPropertyCheck(BusinessQueryProperty property, boolean value) throws MetadataException
    {
        if (property == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("LookThroughDataSelectionNullProperty.txt"));
        // On a relational structure, EXCLUDE_EMPTY_DATA can only be true; setting it to false
        // throws.
        if (property == BusinessQueryProperty.EXCLUDE_EMPTY_DATA && !value && getStructure() == StructureOfData.RELATIONAL)
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataSelection.PropertyNotForRelational.fmt.txt",
                new Object[] { property }));
    }

    // ---- sorting

    public List getSortOrderPrecedence()
    {
        return new ArrayList(_sortOrderPrecedence);
    }

    public void setSortOrderPrecedence(List sortItems) throws MetadataException
    {
        // null becomes an empty list; each element must be a DataItem of this model chain before
        // anything is replaced.
        List copy = sortItems == null ? new ArrayList() : new ArrayList(sortItems);
        for (Iterator it = copy.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!(o instanceof DataItem))
                throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataSelection.NotADataItem.fmt.txt", new Object[] { o }));
            checkItem((DataItem) o);
        }
        moveListeningTo(_sortOrderPrecedence, copy);
        _sortOrderPrecedence = copy;
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public List getEffectiveSortOrderPrecedence()
    {
        // Starts from the stored sort order, as a copy.
        return getEffectiveSortOrderPrecedence(getSortOrderPrecedence());
    }

    /**
     * The items the results are sorted by, in order: those of the sort order that have a sort
     * direction, then the other result items that have one, in result order.
     */
    protected List getEffectiveSortOrderPrecedence(List sortOrder)
    {
        // Two passes, each skipping SORT_NONE items and items already taken. Example: sort order
        // [B], effective result items [A, B, C], with A and B sorted and C SORT_NONE, gives [B,
        // A].
        List out = new ArrayList();
        if (sortOrder != null)
        {
            for (Iterator it = sortOrder.iterator(); it.hasNext();)
            {
                DataItem item = (DataItem) it.next();
                if (item.getSortDirection() != DataItemActionType.SORT_NONE && !out.contains(item))
                    out.add(item);
            }
        }
        // Effective result items include the parent's for a look-through selection, so parent
        // items with a sort direction are appended last.
        for (Iterator it = getEffectiveResultItems().iterator(); it.hasNext();)
        {
            DataItem item = (DataItem) it.next();
            if (item.getSortDirection() != DataItemActionType.SORT_NONE && !out.contains(item))
                out.add(item);
        }
        return out;
    }

    // ---- OLAP axes

    public List getSteps(Role role)
    {
        List steps = (List) _steps.get(role);
        // A role with no entry gives a new empty list; otherwise a copy, so callers cannot edit
        // the stored list.
        return steps == null ? new ArrayList() : new ArrayList(steps);
    }

    public void setSteps(List steps, Role role) throws MetadataException
    {
        // As in setFilters, all elements are checked before anything changes.
        List copy = steps == null ? new ArrayList() : new ArrayList(steps);
        for (Iterator it = copy.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if (!(o instanceof StepInterface))
                throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataSelection.NotAStep.fmt.txt", new Object[] { o }));
        }
        // The old list is null for a role that had none, which moveListeningTo receives as the
        // nothing-before case.
        moveListeningTo((List) _steps.get(role), copy);
        _steps.put(role, copy);
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public List getSortCriteria(Role role)
    {
        List criteria = (List) _sortCriteria.get(role);
        return criteria == null ? new ArrayList() : new ArrayList(criteria);
    }

    public void setSortCriteria(List criteria, Role role)
    {
        // null is stored as an empty list; the criteria are copied but not type-checked.
        _sortCriteria.put(role, criteria == null ? new ArrayList() : new ArrayList(criteria));
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public BusinessQueryActionType getSortDirection(Role role)
    {
        BusinessQueryActionType direction = (BusinessQueryActionType) _sortDirections.get(role);
        return direction == null ? BusinessQueryActionType.SORT_NONE : direction;
    }

    public void setSortDirection(Role role, BusinessQueryActionType direction)
    {
        // null is stored as SORT_NONE, so the map never holds a null direction from this setter.
        _sortDirections.put(role, direction == null ? BusinessQueryActionType.SORT_NONE : direction);
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public String getTotalType(Role role)
    {
        String type = (String) _totalTypes.get(role);
        return type == null ? TOTAL_NONE : type;
    }

    public void setTotalType(String totalType, Role role) throws MetadataException
    {
        // A null role is a MetadataException here, whereas addResultItem throws
        // IllegalArgumentException for it.
        if (role == null)
            throw new MetadataException(IQMetadataResourceBundle.getStringResource("DataSelection.NullRole.txt"));
        _totalTypes.put(role, totalType == null ? TOTAL_NONE : totalType);
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public BusinessQueryTotalModeType getTotalMode()
    {
        return _totalMode;
    }

    public void setTotalMode(BusinessQueryTotalModeType mode)
    {
        // null is rejected, whereas setTotalLocation turns null into the default location.
        if (mode == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("DataSelection.NullTotalMode.txt"));
        _totalMode = mode;
        // This uses its own event name rather than EVENT_QUERY_DEFINITION_CHANGED, so a child
        // selection's propertyChange, which relays only the two definition-change names from its
        // parent, does not pass it on.
        fireChangeEvent("The totaling mode for query has changed");
    }

    public BusinessQueryTotalLocationType getTotalLocation()
    {
        return _totalLocation;
    }

    public void setTotalLocation(BusinessQueryTotalLocationType location)
    {
        // null resets the location to the same default the field starts with.
        _totalLocation = location == null ? BusinessQueryTotalLocationType.TOTAL_TOTAL_ROW_BOTTOM_COLUMN_RIGHT : location;
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public boolean isAxisValuesCoalesced()
    {
        return _axisValuesCoalesced;
    }

    public void setAxisValuesCoalesced(boolean coalesced)
    {
        _axisValuesCoalesced = coalesced;
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    public String getEmptyDataFormat()
    {
        return _emptyDataFormat;
    }

    public void setEmptyDataFormat(String format) throws MetadataException
    {
        _emptyDataFormat = format;
        // Like setTotalMode, this fires its own event name, which child selections do not relay.
        fireChangeEvent("The empty data format has changed");
    }

    public boolean isActionSupported(BusinessQueryActionType action)
    {
        // null is never supported; hierarchical sorts and totals depend on an OLAP structure, and
        // every other action is reported as supported.
        if (action == null)
            return false;
        if (action == BusinessQueryActionType.SORT_HIERARCHICAL_ASCENDING || action == BusinessQueryActionType.SORT_HIERARCHICAL_DESCENDING
            || action == BusinessQueryActionType.TOTAL)
            return getStructure().isOLAP();
        return true;
    }

    // ---- explicit joins

    public List getExplicitJoinPath()
    {
        return new ArrayList(_explicitJoinPath);
    }

    public void setExplicitJoinPath(List joins) throws MetadataException
    {
        // null becomes an empty list; the joins are copied but not checked.
        _explicitJoinPath = joins == null ? new ArrayList() : new ArrayList(joins);
        fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
    }

    // ---- prompts, entity, rules

    /** The values of the prompts of the filters and prefilters (a group of those prompts when none were set). */
    public PromptValuesInterface getPromptValues()
    {
        // Built once and then cached until setFilters clears it, so any other change that alters
        // prompts is not seen until then.
        if (_promptValues == null)
        {
            List prompts = new ArrayList();
            // Prompts come first from the filters in order, then from getPromptsInPrefilters, with
            // duplicates skipped by Utils.addButNoDuplicates.
            for (Iterator it = getFilters().iterator(); it.hasNext();)
                Utils.addButNoDuplicates(prompts, ((FilterItem) it.next()).getPrompts(65535));
            Utils.addButNoDuplicates(prompts, getPromptsInPrefilters());
            // One PromptGroup holds the definition of each collected prompt, in first-seen order,
            // and the PromptValues are built over it.
            PromptGroup group = new PromptGroup();
            for (Iterator it = prompts.iterator(); it.hasNext();)
                group.addPromptDefinition(((Prompt) it.next()).getPromptDefinition());
            _promptValues = new PromptValues(group);
        }
        return _promptValues;
    }

    /** The prompts used by the filters of the selection. */
    protected List getPromptsInPrefilters()
    {
        List out = new ArrayList();
        // Walks getEffectiveFilters and collects their prompts, skipping duplicates.
        for (Iterator it = getEffectiveFilters().iterator(); it.hasNext();)
            Utils.addButNoDuplicates(out, ((FilterItem) it.next()).getPrompts(65535));
        return out;
    }

    /**
     * The cascades of the prompts of the filters: for each cascade of a multiple condition
     * (a driving prompt and the prompts depending on it), a rule whose dependent filters are
     * the filters using the dependent prompts.
     */
    public CascadeRuleSet getCascadeRuleSet() throws MetadataException
    {
        CascadeRuleSetImpl set = new CascadeRuleSetImpl();
        // The prompt values are built once and shared by every rule item made below.
        PromptValuesInterface values = getPromptValues();
        List filters = getEffectiveFilters();
        for (Iterator f = filters.iterator(); f.hasNext();)
        {
            FilterItem filter = (FilterItem) f.next();
            ExpressionInterface own = filter.getExpression();
            // Finds every MultipleConditionalExpression in the filter's expression tree; see
            // collectMultiples.
            for (Iterator c = collectMultiples(own).iterator(); c.hasNext();)
            {
                MultipleConditionalExpression m = (MultipleConditionalExpression) c.next();
                for (Iterator k = m.getCascades(true).iterator(); k.hasNext();)
                {
                    List cascade = (List) k.next();
                    // A cascade needs a driving prompt and at least one dependent; shorter ones
                    // are skipped.
                    if (cascade.size() < 2)
                        continue;
                    Prompt driver = (Prompt) cascade.get(0);
                    // The first prompt drives the cascade. An existing rule for the same driver is
                    // reused, so a driver that appears in several filters yields a single rule.
                    CascadeRule rule = set.getRuleBasedOn(driver.getPromptDefinition(), values);
                    if (rule == null)
                    {
                        rule = new CascadeRuleImpl(new CascadeRuleItemImpl(driver.getPromptDefinition(), values));
                        set.addCascade(rule);
                    }
                    // Every prompt after the first is a dependent and is added to the rule only
                    // once.
                    for (int i = 1; i < cascade.size(); i++)
                    {
                        Prompt dependent = (Prompt) cascade.get(i);
                        // The rule is cast to CascadeRuleImpl whether it was just made or found in
                        // the set.
                        CascadeRuleImpl impl = (CascadeRuleImpl) rule;
                        if (!impl.hasDependentItemFor(dependent.getPromptDefinition(), values))
                            impl.addDependentItem(new CascadeRuleItemImpl(dependent.getPromptDefinition(), values));
                        // All effective filters are scanned, not only the current one. For
                        // example, if filters F1 and F2 both use dependent prompt P, both become
                        // dependent filters of the rule, each added once.
                        for (Iterator g = filters.iterator(); g.hasNext();)
                        {
                            FilterItem user = (FilterItem) g.next();
                            if (user.getPrompts(65535).contains(dependent) && !impl.containsDependentFilter(user))
                                impl.addDependentFilter(user);
                        }
                    }
                }
            }
        }
        return set;
    }

    private static List collectMultiples(ExpressionInterface e)
    {
        List out = new ArrayList();
        // The expression itself counts when it is a multiple condition; the search then goes on
        // into directly referenced expressions.
        if (e instanceof MultipleConditionalExpression)
            out.add(e);
        if (e instanceof AbstractModelItem)
        {
            for (Iterator it = ((AbstractModelItem) e).getDirectlyReferencedItems().iterator(); it.hasNext();)
            {
                Object o = it.next();
                // Referenced DataItems are not entered, so conditions inside another data item's
                // expression are not collected.
                if (o instanceof ExpressionInterface && !(o instanceof DataItem))
                    out.addAll(collectMultiples((ExpressionInterface) o));
            }
        }
        return out;
    }

    /** The extended attributes of the selection. */
    public EntityInterface getEntity()
    {
        return getInternalEntity();
    }

    /** The entity of this selection alone (not combined with the parents'). */
    protected EntityInterface getInternalEntity()
    {
        // Created once per instance on first call and kept until the instance is discarded; it is
        // not combined with any parent's entity here.
        if (_entity == null)
            _entity = new AggregateEntity().getEntityInterface();
        return _entity;
    }

    public Governing newGoverning()
    {
        return new GoverningImpl(this);
    }

    public RequiredDataSources newRequiredDataSources()
    {
        return new RequiredDataSourcesImpl(this);
    }

    /** The stored processes the selection (and the models it is based on) run first. */
    protected List getParameterizedStoredProcesses()
    {
        return getObjects(true, com.ralnoro.iquery.metadata.business.RunStoredProcess.class);
    }

    // ---- validity

    public List getReasonsNotValid()
    {
        List reasons = new ArrayList();
        // The reason for having no result items is added only when both the own list and the
        // effective list are empty, so a look-through selection can take its items from the
        // parent.
        if (_selectedItems.isEmpty() && getEffectiveResultItems().isEmpty())
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 100, "DataSelection.NoResultItems.fmt.txt", new Object[] { getLabel() }));
        // Each result item's and each filter's unusable reasons are added after it, so one
        // selection can report several reasons.
        for (Iterator it = getEffectiveResultItems().iterator(); it.hasNext();)
            reasons.addAll(((DataItem) it.next()).getReasonsUnusable());
        for (Iterator it = getEffectiveFilters().iterator(); it.hasNext();)
            reasons.addAll(((FilterItem) it.next()).getReasonsUnusable());
        return reasons;
    }

    // ---- relays

    public void propertyChange(PropertyChangeEvent event)
    {
        Object source = event.getSource();
        // Events from the parent model stop here: only the two definition-change names are
        // relayed, and all others are dropped without reaching super.
        if (source != null && source == getParentBusinessModel())
        {
            if (EVENT_QUERY_DEFINITION_CHANGED.equals(event.getPropertyName()) || EVENT_OBJECT_DEFINITION_CHANGED.equals(event.getPropertyName()))
                fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
            return;
        }
        // A change to a filter or a result item is relayed as a definition change of this
        // selection; any other source goes to the inherited handler.
        if (_filters.contains(source) || getResultItems().contains(source))
        {
            fireChangeEvent(EVENT_QUERY_DEFINITION_CHANGED);
            return;
        }
        super.propertyChange(event);
    }

    // ---- copy and XML

    /**
     * Reads a data selection from its element; the element's class attribute (or, failing
     * that, its name) says which kind of data selection it is.
     */
    public static DataSelection readInNewDataSelection(SessionContextInterface session, IntelligentQueryMetadataServiceInterface service,
        Element element, Map modelsToReuse) throws MetadataException
    {
        // The class attribute wins; without it, the tag name picks between the look-through class
        // and this class.
        String className = getAttr(element, WritingContext.CLASS_ATTR);
        if (className == null)
            className = "LookThroughDataSelection".equals(element.getTagName())
                ? "com.ralnoro.iquery.metadata.business.impl.LookThroughDataSelectionImpl" : DataSelectionImpl.class.getName();
        DataSelectionImpl selection;
        try
        {
            // Loaded with this class's loader and not initialized at this point.
            Class c = Class.forName(className, false, DataSelectionImpl.class.getClassLoader());
            // Only DataSelectionImpl or a subclass is instantiated, through its no-argument
            // constructor; any other class leaves o null, and the check below throws.
            Object o = DataSelectionImpl.class.isAssignableFrom(c) ? c.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]) : null;
            if (!(o instanceof DataSelectionImpl))
                throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("ReadingContext.NotAModelObject.fmt.txt",
                    new Object[] { className }));
            selection = (DataSelectionImpl) o;
        }
        catch (ReflectiveOperationException e)
        {
            // Reflection failures, such as an unknown class or no accessible no-argument
            // constructor, are wrapped in a MetadataException naming the class.
            throw new MetadataException(e, IQMetadataResourceBundle.getMessageString("ReadingContext.CannotMake.fmt.txt", new Object[] { className }));
        }
        // The session is set before reading; the service is set only when given, so a null service
        // leaves whatever the no-argument constructor left.
        selection.setSession(session);
        if (service != null)
            selection.setMetadataService(service);
        selection.readIn(element, modelsToReuse);
        return selection;
    }

    /** Reads the definition from the element, in the XML form that its version attribute names. */
    protected void readIn(Element element, Map modelsToReuse) throws MetadataException
    {
        // The version attribute picks the reader: ReadingContextV2 with readV2, or the older
        // DataSelectionReadingContext with readV1.
        if (checkModelVersion(getModelVersionAttr(element, "ver")))
        {
            ReadingContextV2 context = new ReadingContextV2(this);
            context.setModelsToReuse(modelsToReuse);
            readV2(element, context);
        }
        else
        {
            DataSelectionReadingContext context = new DataSelectionReadingContext(this, modelsToReuse);
            readV1(element, context);
        }
    }

    /** A new data selection with the same definition and parent (through the XML form). */
    public DataSelection copy() throws MetadataException
    {
        // Copies by writing this selection to XML and reading it back.
        Element root = newDocumentWithElementName("Copy");
        Element element = write(root);
        Map reuse = new HashMap();
        BusinessModel parent = getParentBusinessModel();
        // Each ancestor is put in the map under its reference info, and the map is passed as the
        // models to reuse when the copy is read.
        for (BusinessModel m = parent; m != null; m = m.getParentBusinessModel())
            reuse.put(m.getReferenceInfo(), m);
        DataSelection copy = DataSelectionFactory.readDataSelection(element, reuse, getMetadataService(), getSession());
        // The copy gets a new ID, so it does not carry the ID of the source.
        copy.setID(newID(getClass()));
        return copy;
    }

    public String toXML(int indent) throws MetadataException
    {
        // The definition is written under a root named "BusinessQuery", and the result is turned
        // into indented text.
        return toString(write(newDocumentWithElementName("BusinessQuery")), indent);
    }

    protected String getDefinitionElementName()
    {
        return ELEMENT_DATA_SELECTION;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        // Result items and filters are appended through Utils.addButNoDuplicates; steps are added
        // with addAll. The sort order, join path and sort criteria are not listed here.
        Utils.addButNoDuplicates(intoList, getResultItems());
        Utils.addButNoDuplicates(intoList, _filters);
        for (Iterator it = _steps.values().iterator(); it.hasNext();)
            intoList.addAll((List) it.next());
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        // Every list of references is updated, including the per-role steps and sort criteria; the
        // role keys of the maps are left as they are.
        for (Iterator it = _selectedItems.iterator(); it.hasNext();)
            ((SelectedItem) it.next()).replaceReferences(oldObject, newObject);
        replaceInList(_filters, oldObject, newObject);
        replaceInList(_sortOrderPrecedence, oldObject, newObject);
        replaceInList(_explicitJoinPath, oldObject, newObject);
        for (Iterator it = _steps.values().iterator(); it.hasNext();)
            replaceInList((List) it.next(), oldObject, newObject);
        for (Iterator it = _sortCriteria.values().iterator(); it.hasNext();)
            replaceInList((List) it.next(), oldObject, newObject);
    }

    public void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // getPersistentForm is called without a null check; setTotalMode and setTotalLocation do
        // not store null.
        setAttr(thisElement, "totalMode", _totalMode.getPersistentForm());
        setAttr(thisElement, "totalLocation", _totalLocation.getPersistentForm());
        setAttr(thisElement, "emptyDataFormat", _emptyDataFormat);
        setBooleanAttr(thisElement, "axisValuesCoalesced", _axisValuesCoalesced, false);
        // Only explicitly set properties are written, in the order they were first put in the map.
        for (Iterator it = _queryProperties.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            setBooleanAttr(thisElement, ((BusinessQueryProperty) e.getKey()).getPersistentForm(), ((Boolean) e.getValue()).booleanValue());
        }
        for (Iterator it = _totalTypes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            // Attribute names are "totalType." plus the role's persistent form; consumeAttributes
            // reads these same names.
            setAttr(thisElement, "totalType." + ((Role) e.getKey()).getPersistentForm(), (String) e.getValue());
        }
        for (Iterator it = _sortDirections.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            setAttr(thisElement, "sortDirection." + ((Role) e.getKey()).getPersistentForm(), ((BusinessQueryActionType) e.getValue()).getPersistentForm());
        }
        writingContext.writeDefinitions(_selectedItems, thisElement, "SelectedItems");
        writeRelatedObjects(_filters, thisElement, writingContext, "Filters");
        writeRelatedObjects(_sortOrderPrecedence, thisElement, writingContext, "SortOrderPrecedence");
        // The ExplicitJoinPath relation is written only when the path is not empty.
        if (!_explicitJoinPath.isEmpty())
            writeRelatedObjects(_explicitJoinPath, thisElement, writingContext, "ExplicitJoinPath");
        // _steps and _sortCriteria are HashMaps, so the order of the per-role relations is not
        // fixed.
        for (Iterator it = _steps.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            writeRelatedObjects((List) e.getValue(), thisElement, writingContext, "Steps." + ((Role) e.getKey()).getPersistentForm());
        }
        for (Iterator it = _sortCriteria.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            writeRelatedObjects((List) e.getValue(), thisElement, writingContext, "SortCriteria." + ((Role) e.getKey()).getPersistentForm());
        }
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        BusinessQueryTotalModeType mode = BusinessQueryTotalModeType.fromPersistentForm(attrsProvider.consumeAttr("totalMode"));
        // A missing or unrecognised totalMode falls back to CUBE_VALUES, and totalLocation
        // likewise to its default below.
        _totalMode = mode == null ? BusinessQueryTotalModeType.CUBE_VALUES : mode;
        BusinessQueryTotalLocationType location = BusinessQueryTotalLocationType.fromPersistentForm(attrsProvider.consumeAttr("totalLocation"));
        _totalLocation = location == null ? BusinessQueryTotalLocationType.TOTAL_TOTAL_ROW_BOTTOM_COLUMN_RIGHT : location;
        _emptyDataFormat = attrsProvider.consumeAttr("emptyDataFormat");
        _axisValuesCoalesced = attrsProvider.consumeBooleanAttr("axisValuesCoalesced", false);
        // The property map is rebuilt from scratch; a property is stored only when its attribute
        // is present. The text "true" in any letter case reads as true, and any other text as
        // false.
        _queryProperties = new LinkedHashMap();
        for (Iterator it = BusinessQueryProperty.values().iterator(); it.hasNext();)
        {
            BusinessQueryProperty p = (BusinessQueryProperty) it.next();
            String value = attrsProvider.consumeAttr(p.getPersistentForm());
            if (value != null)
                _queryProperties.put(p, Boolean.valueOf("true".equalsIgnoreCase(value)));
        }
        // Cleared before reading, so roles from an earlier definition do not linger.
        _totalTypes.clear();
        _sortDirections.clear();
        for (Iterator it = Role.values().iterator(); it.hasNext();)
        {
            Role role = (Role) it.next();
            String total = attrsProvider.consumeAttr("totalType." + role.getPersistentForm());
            if (total != null)
                _totalTypes.put(role, total);
            String sort = attrsProvider.consumeAttr("sortDirection." + role.getPersistentForm());
            if (sort != null)
                _sortDirections.put(role, BusinessQueryActionType.fromPersistentForm(sort));
        }
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Entries read from XML are linked back to this model, as newSelected does for new ones.
        _selectedItems = riHolder.consumeObjects("SelectedItems", SelectedItem.class);
        for (Iterator it = _selectedItems.iterator(); it.hasNext();)
            ((SelectedItem) it.next()).setBusinessModel(this);
        _filters = riHolder.consumeObjects("Filters", FilterItem.class);
        _sortOrderPrecedence = riHolder.consumeObjects("SortOrderPrecedence", DataItem.class);
        _explicitJoinPath = riHolder.consumeObjects("ExplicitJoinPath");
        _steps.clear();
        _sortCriteria.clear();
        for (Iterator it = Role.values().iterator(); it.hasNext();)
        {
            Role role = (Role) it.next();
            // Only roles that have a relation get a map entry; the others read as empty lists
            // through the getters.
            if (riHolder.hasRelation("Steps." + role.getPersistentForm()))
                _steps.put(role, riHolder.consumeObjects("Steps." + role.getPersistentForm()));
            if (riHolder.hasRelation("SortCriteria." + role.getPersistentForm()))
                _sortCriteria.put(role, riHolder.consumeObjects("SortCriteria." + role.getPersistentForm()));
        }
        // moveListeningTo is called from nothing to the newly read filters, as the constructor of
        // DataItemReferenceImpl does for its base.
        moveListeningTo(null, _filters);
    }

    protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException
    {
        super.readDefinitionV1(thisElement, readingContext);
        // The older form carries only the total mode, empty-data format, query properties and the
        // three item lists; location, axis coalescing, per-role totals, sort directions, steps and
        // sort criteria are not read here.
        BusinessQueryTotalModeType mode = BusinessQueryTotalModeType.fromPersistentForm(getAttr(thisElement, "totalMode"));
        _totalMode = mode == null ? BusinessQueryTotalModeType.CUBE_VALUES : mode;
        _emptyDataFormat = getAttr(thisElement, "emptyDataFormat");
        // Unlike consumeAttributes, the property map is not cleared first, so values read here are
        // added to any already held.
        for (Iterator it = BusinessQueryProperty.values().iterator(); it.hasNext();)
        {
            BusinessQueryProperty p = (BusinessQueryProperty) it.next();
            if (getAttr(thisElement, p.getPersistentForm()) != null)
                _queryProperties.put(p, Boolean.valueOf(getBooleanAttr(thisElement, p.getPersistentForm(), false)));
        }
        _selectedItems = v1_readItemListUnderSubelement(thisElement, readingContext, "SelectedItems", new Class[] { SelectedItem.class });
        _filters = v1_readItemListUnderSubelement(thisElement, readingContext, "Filters", new Class[] { FilterItem.class });
        _sortOrderPrecedence = v1_readItemListUnderSubelement(thisElement, readingContext, "SortOrderPrecedence", new Class[] { DataItem.class });
    }
}
