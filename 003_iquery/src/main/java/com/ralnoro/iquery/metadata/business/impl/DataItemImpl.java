/*
 * Represents one data item of a business model: an expression plus the settings that decide how
 * its values are used, aggregated, formatted, named, sorted and stepped through, stored as a
 * definition element. Usage, aggregation, result set ID, lookup and structure fall back to values
 * derived from the expression and the model when nothing is set. getStructure, isActionSupported
 * and getAggregationType depend on one another, so changing the expression changes which usages
 * are allowed and which default aggregation applies. Setters update state and then fire a change
 * event. Reading back runs consumeAttributes for the scalar settings, then consumeRelatedObjects
 * for the expression and the lists.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.Lookup;
import com.ralnoro.iquery.metadata.business.LookupByDataItem;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.expr.DataItemContainerExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;
import com.ralnoro.iquery.metadata.expr.ResourceAwareStringExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.OlapItem;
import com.ralnoro.iquery.metadata.serverprop.Function;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.iquery.metadata.serverprop.ServerProperties;
import com.ralnoro.iquery.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A data item: an expression with its usage (detail, category, aggregate), aggregation,
 * format, result set ID, sort, OLAP steps and member properties.
 */
public class DataItemImpl extends AbstractModelItem implements DataItem
{
    /**
     * Fired only by setExpression; other definition edits fire the inherited definition-changed
     * event.
     */
    public static final String EVENT_EXPRESSION_CHANGED = "The expression of the data item has changed";

    /**
     * Fired by addStep, removeStep and setSteps.
     */
    public static final String EVENT_STEPS_CHANGED = "The steps of the data item have changed";

    private ExpressionInterface _expression;

    /**
     * Null means unset: getUsage then derives a default, and writeDefinition writes no usage
     * attribute.
     */
    private DataItemActionType _usage;

    /**
     * Explicit aggregation only; when it is null, getAggregationType may still supply SUM or COUNT
     * for aggregate relational items.
     */
    private Function _aggregation;

    private String _format;

    /**
     * When true, getExpressionType reports character whatever the expression is.
     */
    private boolean _formattingForced;

    /**
     * Null means getResultSetID derives the name from the ID.
     */
    private String _resultSetID;

    /**
     * setSortDirection accepts only directions whose persistent form starts with SORT_; SORT_NONE
     * is not written out.
     */
    private DataItemActionType _sortDirection = DataItemActionType.SORT_NONE;

    private List _sortCriteria = new ArrayList();

    private String _startingLevelName;

    /**
     * Getters return copies, so callers can only change the steps through the methods that fire
     * EVENT_STEPS_CHANGED.
     */
    private List _steps = new ArrayList();

    private List _memberProperties = new ArrayList();

    private boolean _hidden;

    /**
     * Transient, so it is skipped by Java serialization; when it is null, getLookupType builds a
     * LookupByDataItem on each call.
     */
    private transient Lookup _lookup;

    /**
     * Zero is the default and is not written out.
     */
    private int _extendedType;

    public DataItemImpl()
    {
    }

    public DataItemImpl(BusinessModel model)
    {
        setBusinessModel(model);
    }

    // ---- expression

    public ExpressionInterface getExpression()
    {
        return _expression;
    }

    public void setExpression(ExpressionInterface expression) throws MetadataException
    {
        // Refuses a self-reference, both direct and indirect: the next check rejects a data item
        // expression whose DataItem resources include this item.
        if (expression == this)
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.SelfReference.fmt.txt", new Object[] { getLabel() }));
        if (expression instanceof DataItem && ((DataItem) expression).getResources(DataItem.class, 65535).contains(this))
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.SelfReference.fmt.txt", new Object[] { getLabel() }));
        // Runs before the assignment, while the old expression is still available.
        moveListeningTo(_expression, expression);
        _expression = expression;
        // A model object that has no model is adopted into this item's model, but data items keep
        // their own model.
        if (expression instanceof AbstractModelItem && !(expression instanceof DataItem)
            && ((AbstractModelItem) expression).getBusinessModel() == null)
            ((AbstractModelItem) expression).setBusinessModel(getBusinessModel());
        fireChangeEvent(EVENT_EXPRESSION_CHANGED);
    }

    /** The type of the values: character when formatting is forced (formatted values are text). */
    public int getExpressionType()
    {
        // For example, a numeric SUM item with forced formatting reports TYPE_CHARACTER, while
        // getExpressionTypeIgnoringFormattingForced still reports the numeric type.
        if (_formattingForced)
            return TYPE_CHARACTER;
        return getExpressionTypeIgnoringFormattingForced();
    }

    public int getExpressionTypeIgnoringFormattingForced()
    {
        return getExpressionTypeIgnoringFormattingForced(_expression);
    }

    /** The type of the values of the expression, aggregated when the usage says so. */
    protected int getExpressionTypeIgnoringFormattingForced(ExpressionInterface expression)
    {
        if (expression == null)
            return TYPE_UNKNOWN;
        // The aggregation applies only under aggregate usage. Its return type for a one-element
        // argument list holding the expression is used unless it is unknown, in which case the
        // expression's own type is used.
        Function aggregation = getUsage() == DataItemActionType.USAGE_AGGREGATE ? getAggregationType() : null;
        if (aggregation != null)
        {
            List args = new ArrayList();
            args.add(expression);
            int type = aggregation.getReturnType(args);
            if (type != TYPE_UNKNOWN)
                return type;
        }
        return expression.getExpressionType();
    }

    /** True unless the expression is a single column or OLAP object (or another item that is not calculated). */
    public boolean isCalculatedItem()
    {
        // An item with no expression counts as not calculated.
        if (_expression == null)
            return false;
        if (_expression instanceof Column || _expression instanceof OlapItem)
            return false;
        // Nested data items and resource-aware string expressions decide for themselves; any other
        // expression counts as calculated.
        if (_expression instanceof DataItem)
            return ((DataItem) _expression).isCalculatedItem();
        if (_expression instanceof ResourceAwareStringExpression)
            return ((ResourceAwareStringExpression) _expression).isCalculatedItem();
        return true;
    }

    public boolean containsUserTypedAggregation() throws MetadataException
    {
        // Only string expressions and nested data items can carry an aggregation typed by the
        // user; any other expression, including null, gives false.
        if (_expression instanceof ResourceAwareStringExpression)
            return ((ResourceAwareStringExpression) _expression).containsUserTypedAggregation();
        if (_expression instanceof DataItem)
            return ((DataItem) _expression).containsUserTypedAggregation();
        return false;
    }

    public StructureOfDataItem getStructure()
    {
        ExpressionInterface e = _expression;
        // Checks go from most to least specific: a nested data item delegates, OLAP objects map to
        // their own kind, and container expressions depend on isMeasure.
        if (e instanceof DataItem)
            return ((DataItem) e).getStructure();
        if (e instanceof Measure)
            return StructureOfDataItem.STRUCTURE_MEASURE;
        if (e instanceof Level)
            return StructureOfDataItem.STRUCTURE_LEVEL;
        if (e instanceof Hierarchy)
            return StructureOfDataItem.STRUCTURE_HIERARCHY;
        if (e instanceof Dimension)
            return StructureOfDataItem.STRUCTURE_DIMENSION;
        if (e instanceof DataItemContainerExpression)
            return ((DataItemContainerExpression) e).isMeasure() ? StructureOfDataItem.STRUCTURE_MEASURE : StructureOfDataItem.STRUCTURE_HIERARCHY;
        if (e instanceof FractionOfTotalExpression || e instanceof TimeExpressionMeasure)
            return StructureOfDataItem.STRUCTURE_MEASURE;
        // Anything left over is a measure in an OLAP model and relational otherwise; a null model
        // counts as relational.
        BusinessModel model = getBusinessModel();
        if (model != null && model.getStructure().isOLAP())
            return StructureOfDataItem.STRUCTURE_MEASURE;
        return StructureOfDataItem.STRUCTURE_RELATIONAL;
    }

    // ---- usage and aggregation

    /** The usage; by default aggregate for OLAP measures and numeric columns with an aggregation, else detail. */
    public DataItemActionType getUsage()
    {
        // For example, a column with no usage and no aggregation is detail, and setting an
        // aggregation alone makes it aggregate without storing a usage.
        if (_usage != null)
            return _usage;
        return _aggregation != null || _expression instanceof Measure ? DataItemActionType.USAGE_AGGREGATE : DataItemActionType.USAGE_DETAIL;
    }

    public void setUsage(DataItemActionType usage) throws MetadataException
    {
        // Null clears the stored usage, so getUsage returns to its default; a non-null usage must
        // pass isActionSupported.
        if (usage != null && !isActionSupported(usage))
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.UsageNotSupported.fmt.txt",
                new Object[] { usage, getLabel() }));
        _usage = usage;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /**
     * True for the usages (detail, category, aggregate) and sorts a data item allows: OLAP
     * measures are aggregate only; members are not aggregated.
     */
    public boolean isActionSupported(DataItemActionType action)
    {
        if (action == null)
            return false;
        StructureOfDataItem structure = getStructure();
        // The measure rule applies only when the expression is itself a Measure: it allows
        // aggregate and the sorts but not detail or category. A measure structure reached through
        // a nested item falls through to the later checks.
        if (structure == StructureOfDataItem.STRUCTURE_MEASURE && _expression instanceof Measure)
            return action != DataItemActionType.USAGE_DETAIL && action != DataItemActionType.USAGE_CATEGORY;
        // Any other OLAP structure allows everything except aggregate and analysis.
        if (structure.isOLAP() && structure != StructureOfDataItem.STRUCTURE_MEASURE)
            return action != DataItemActionType.USAGE_AGGREGATE && action != DataItemActionType.USAGE_ANALYSIS;
        // Relational aggregation needs an explicit aggregation, a numeric type, or a user-typed
        // aggregation inside the expression; an error in that last check is logged and counts as
        // unsupported.
        if (action == DataItemActionType.USAGE_AGGREGATE)
        {
            if (_aggregation != null || getExpressionTypeIgnoringFormattingForced() == TYPE_NUMERIC)
                return true;
            try
            {
                return containsUserTypedAggregation();
            }
            catch (MetadataException e)
            {
                Logger.error(e.getLocalizedMessage(), this, e);
                return false;
            }
        }
        return true;
    }

    /**
     * The aggregation; for an aggregate relational item with none set, SUM of numbers and COUNT
     * of other values (none when the expression aggregates itself).
     */
    public Function getAggregationType()
    {
        // The stored value is returned unchanged when it is set, when _usage is not explicitly
        // aggregate (a derived aggregate usage does not count), when there is no expression, or
        // when the item is OLAP.
        if (_aggregation != null || _usage != DataItemActionType.USAGE_AGGREGATE || _expression == null
            || _expression instanceof Measure || getStructure().isOLAP())
            return _aggregation;
        try
        {
            // An expression that already aggregates gets no default; an error here is logged and
            // also gives none.
            if (containsUserTypedAggregation())
                return null;
        }
        catch (MetadataException e)
        {
            Logger.error(e.getLocalizedMessage(), this, e);
            return null;
        }
        int type = _expression.getExpressionType();
        // Dates, times and timestamps count as numeric here, so a date column defaults to SUM and
        // a character column to COUNT; both functions are looked up in the default server
        // properties.
        boolean numeric = type == TYPE_NUMERIC || type == TYPE_DATE || type == TYPE_TIME || type == TYPE_TIMESTAMP;
        return ServerProperties.getDefault().getFunctionByID(numeric ? "SUM" : "COUNT");
    }

    public void setAggregationType(Function function)
    {
        _aggregation = function;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    // ---- presentation

    public String getFormat()
    {
        return _format;
    }

    public void setFormat(String format)
    {
        _format = format;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isFormattingForced()
    {
        return _formattingForced;
    }

    public void setFormattingForced(boolean forced)
    {
        _formattingForced = forced;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The name of the item's column in result sets; the upper-cased ID when none was set. */
    public String getResultSetID()
    {
        // For example, the ID sales_total gives SALES_TOTAL; Locale.US keeps the upper-casing
        // independent of the default locale.
        return _resultSetID != null ? _resultSetID : getID().toUpperCase(Locale.US);
    }

    public void setResultSetID(String resultSetID)
    {
        _resultSetID = resultSetID;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isHidden()
    {
        return _hidden;
    }

    public void setIsHidden(boolean hidden)
    {
        _hidden = hidden;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public Lookup getLookupType()
    {
        // A new LookupByDataItem is built on every call when no lookup was set.
        return _lookup != null ? _lookup : new LookupByDataItem(this);
    }

    public void setLookupType(Lookup lookup)
    {
        _lookup = lookup;
    }

    public int getExtendedType()
    {
        return _extendedType;
    }

    public void setExtendedType(int extendedType)
    {
        _extendedType = extendedType;
    }

    /**
     * True when the SAS format suits values of the expression with the usage and aggregation:
     * character formats ($...) for character values, numeric ones for the others.
     */
    public static boolean isValidFormatForType(String format, ExpressionInterface expression, DataItemActionType usage, Function aggregation)
    {
        // A blank or missing format suits anything; a format with no expression suits nothing.
        if (format == null || format.trim().length() == 0)
            return true;
        if (expression == null)
            return false;
        int type = expression.getExpressionType();
        // The aggregated type is used when the aggregation reports one, so the check matches the
        // values actually shown.
        if (usage == DataItemActionType.USAGE_AGGREGATE && aggregation != null)
        {
            List args = new ArrayList();
            args.add(expression);
            int aggregated = aggregation.getReturnType(args);
            if (aggregated != TYPE_UNKNOWN)
                type = aggregated;
        }
        // For example, $CHAR10. on a character item is valid and DOLLAR8.2 is not; on a numeric
        // item it is the other way round, and an unknown type accepts either.
        boolean characterFormat = format.trim().startsWith("$");
        if (type == TYPE_CHARACTER)
            return characterFormat;
        if (type == TYPE_UNKNOWN)
            return true;
        return !characterFormat;
    }

    // ---- sorting and OLAP

    public DataItemActionType getSortDirection()
    {
        return _sortDirection;
    }

    public void setSortDirection(DataItemActionType direction) throws MetadataException
    {
        // Null becomes SORT_NONE; any action type whose persistent form lacks the SORT_ prefix is
        // rejected before anything changes.
        if (direction == null)
            direction = DataItemActionType.SORT_NONE;
        String name = direction.getPersistentForm();
        if (!name.startsWith("SORT_"))
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.NotASortDirection.fmt.txt", new Object[] { direction }));
        _sortDirection = direction;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getSortCriteria()
    {
        // A copy is returned, so edits go through setSortCriteria, which fires the change event.
        return new ArrayList(_sortCriteria);
    }

    public void setSortCriteria(List criteria)
    {
        _sortCriteria = listeningCopy(_sortCriteria, criteria);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public String getStartingLevelName()
    {
        return _startingLevelName;
    }

    public void setStartingLevelName(String levelName)
    {
        _startingLevelName = levelName;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getSteps()
    {
        return new ArrayList(_steps);
    }

    /** The steps (the argument is kept for callers that ask for all of them). */
    public List getSteps(boolean includeAll)
    {
        // includeAll has no effect: every step is returned either way.
        return getSteps();
    }

    public StepInterface getStep(int index)
    {
        if (_steps.isEmpty())
            return null;
        // Negative indices count from the end: with 3 steps, -1 gives index 2, -2 gives index 1,
        // and -999 also gives the last. Any other out-of-range index throws from List.get.
        if (index < 0)
            index = index == -999 ? _steps.size() - 1 : _steps.size() + index;
        return (StepInterface) _steps.get(index);
    }

    public void addStep(StepInterface step)
    {
        // A null step is refused before the list or listening is touched.
        if (step == null)
            throw new IllegalArgumentException(IQMetadataResourceBundle.getStringResource("DataItem.NullStep.txt"));
        _steps.add(step);
        moveListeningTo(null, step);
        fireChangeEvent(EVENT_STEPS_CHANGED);
    }

    public void removeStep(int index)
    {
        // List.remove throws on a bad index before listening or events are touched.
        Object old = _steps.remove(index);
        moveListeningTo(old, null);
        fireChangeEvent(EVENT_STEPS_CHANGED);
    }

    public void setSteps(List steps)
    {
        // Unlike setSortCriteria, this call passes StepInterface to listeningCopy as the element
        // type.
        _steps = listeningCopy(_steps, steps, new Class[] { StepInterface.class });
        fireChangeEvent(EVENT_STEPS_CHANGED);
    }

    public boolean hasSteps()
    {
        return !_steps.isEmpty();
    }

    public List getMemberProperties()
    {
        return new ArrayList(_memberProperties);
    }

    public void setMemberProperties(List properties)
    {
        // Null becomes an empty list, and the caller's list is copied, so later edits to it do not
        // reach this item.
        _memberProperties = properties == null ? new ArrayList() : new ArrayList(properties);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    // ---- model object hooks

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // The expression, steps and sort criteria count as direct references; member properties
        // are not included.
        if (_expression != null)
            intoList.add(_expression);
        intoList.addAll(_steps);
        intoList.addAll(_sortCriteria);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // A missing expression is reported on its own. The format check runs only when both an
        // expression and a format exist, and it uses the explicit aggregation, not any default.
        if (_expression == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 32, "DataItem.NoExpression.fmt.txt", new Object[] { getLabel() }));
        else if (_format != null && !isValidFormatForType(_format, _expression, getUsage(), _aggregation))
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 60, "DataItem.BadFormat.fmt.txt", new Object[] { _format, getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        // The old expression is kept so that listening moves only when replace actually swapped
        // it.
        Object old = _expression;
        _expression = (ExpressionInterface) replace(_expression, oldObject, newObject);
        if (old != _expression)
            moveListeningTo(old, _expression);
        replaceInList(_steps, oldObject, newObject);
        replaceInList(_sortCriteria, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataItemImpl clone = (DataItemImpl) super.clone();
        // The expression and steps are cloned, while sort criteria and member properties get new
        // lists holding the same elements, so the clone's lists can change on their own.
        clone._expression = cloneReferencedExpression(_expression);
        clone._steps = Utils.cloneExpressionList(_steps, false);
        clone._sortCriteria = new ArrayList(_sortCriteria);
        clone._memberProperties = new ArrayList(_memberProperties);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataItem";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // An unset usage or aggregation writes nothing, so after reading back they are null and
        // their defaults are derived again.
        if (_usage != null)
            setAttr(thisElement, "usage", _usage.getPersistentForm());
        if (_aggregation != null)
            setAttr(thisElement, "aggregation", _aggregation.getID());
        setAttr(thisElement, "format", _format);
        setBooleanAttr(thisElement, "formattingForced", _formattingForced, false);
        setAttr(thisElement, "resultSetID", _resultSetID);
        if (_sortDirection != DataItemActionType.SORT_NONE)
            setAttr(thisElement, "sortDirection", _sortDirection.getPersistentForm());
        setAttr(thisElement, "startingLevel", _startingLevelName);
        setBooleanAttr(thisElement, "hidden", _hidden, false);
        if (_extendedType != 0)
            setIntAttr(thisElement, "extendedType", _extendedType);
        // Related objects go under the role names that consumeRelatedObjects reads; empty lists
        // are skipped.
        writeRelatedObject(_expression, thisElement, writingContext, "Expression");
        if (!_steps.isEmpty())
            writeRelatedObjects(_steps, thisElement, writingContext, "Steps");
        if (!_sortCriteria.isEmpty())
            writeRelatedObjects(_sortCriteria, thisElement, writingContext, "SortCriteria");
        if (!_memberProperties.isEmpty())
            writeRelatedObjects(_memberProperties, thisElement, writingContext, "MemberProperties");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String usage = attrsProvider.consumeAttr("usage");
        // Each missing attribute restores a fresh item's default: null usage, aggregation and
        // format, SORT_NONE, false flags and extended type 0. The aggregation ID is looked up in
        // the default server properties.
        _usage = usage == null ? null : DataItemActionType.fromPersistentForm(usage);
        String aggregation = attrsProvider.consumeAttr("aggregation");
        _aggregation = aggregation == null ? null : ServerProperties.getDefault().getFunctionByID(aggregation);
        _format = attrsProvider.consumeAttr("format");
        _formattingForced = attrsProvider.consumeBooleanAttr("formattingForced", false);
        _resultSetID = attrsProvider.consumeAttr("resultSetID");
        String sort = attrsProvider.consumeAttr("sortDirection");
        _sortDirection = sort == null ? DataItemActionType.SORT_NONE : DataItemActionType.fromPersistentForm(sort);
        _startingLevelName = attrsProvider.consumeAttr("startingLevel");
        _hidden = attrsProvider.consumeBooleanAttr("hidden", false);
        _extendedType = attrsProvider.consumeIntAttr("extendedType", 0);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _expression = (ExpressionInterface) riHolder.consumeObject("Expression");
        // Steps and sort criteria keep the lists the holder returns, while member properties are
        // copied one element at a time into a new list.
        _steps = riHolder.consumeObjects("Steps");
        _sortCriteria = riHolder.consumeObjects("SortCriteria");
        _memberProperties = new ArrayList();
        for (java.util.Iterator it = riHolder.consumeObjects("MemberProperties").iterator(); it.hasNext();)
            _memberProperties.add(it.next());
    }
}
