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
    public static final String EVENT_EXPRESSION_CHANGED = "The expression of the data item has changed";

    public static final String EVENT_STEPS_CHANGED = "The steps of the data item have changed";

    private ExpressionInterface m_expression;

    private DataItemActionType m_usage;

    private Function m_aggregation;

    private String m_format;

    private boolean m_formattingForced;

    private String m_resultSetID;

    private DataItemActionType m_sortDirection = DataItemActionType.SORT_NONE;

    private List m_sortCriteria = new ArrayList();

    private String m_startingLevelName;

    private List m_steps = new ArrayList();

    private List m_memberProperties = new ArrayList();

    private boolean m_hidden;

    private int m_extendedType;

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
        return m_expression;
    }

    public void setExpression(ExpressionInterface expression) throws MetadataException
    {
        if (expression == this)
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.SelfReference.fmt.txt", new Object[] { getLabel() }));
        if (expression instanceof DataItem && ((DataItem) expression).getResources(DataItem.class, 65535).contains(this))
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.SelfReference.fmt.txt", new Object[] { getLabel() }));
        moveListeningTo(m_expression, expression);
        m_expression = expression;
        if (expression instanceof AbstractModelItem && !(expression instanceof DataItem)
            && ((AbstractModelItem) expression).getBusinessModel() == null)
            ((AbstractModelItem) expression).setBusinessModel(getBusinessModel());
        fireChangeEvent(EVENT_EXPRESSION_CHANGED);
    }

    /** The type of the values: character when formatting is forced (formatted values are text). */
    public int getExpressionType()
    {
        if (m_formattingForced)
            return TYPE_CHARACTER;
        return getExpressionTypeIgnoringFormattingForced();
    }

    public int getExpressionTypeIgnoringFormattingForced()
    {
        return getExpressionTypeIgnoringFormattingForced0(m_expression);
    }

    /** The type of the values of the expression, aggregated when the usage says so. */
    protected int getExpressionTypeIgnoringFormattingForced0(ExpressionInterface expression)
    {
        if (expression == null)
            return TYPE_UNKNOWN;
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
        if (m_expression == null)
            return false;
        if (m_expression instanceof Column || m_expression instanceof OlapItem)
            return false;
        if (m_expression instanceof DataItem)
            return ((DataItem) m_expression).isCalculatedItem();
        if (m_expression instanceof ResourceAwareStringExpression)
            return ((ResourceAwareStringExpression) m_expression).isCalculatedItem();
        return true;
    }

    public boolean containsUserTypedAggregation() throws MetadataException
    {
        if (m_expression instanceof ResourceAwareStringExpression)
            return ((ResourceAwareStringExpression) m_expression).containsUserTypedAggregation();
        if (m_expression instanceof DataItem)
            return ((DataItem) m_expression).containsUserTypedAggregation();
        return false;
    }

    public StructureOfDataItem getStructure()
    {
        ExpressionInterface e = m_expression;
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
        BusinessModel model = getBusinessModel();
        if (model != null && model.getStructure().isOLAP())
            return StructureOfDataItem.STRUCTURE_MEASURE;
        return StructureOfDataItem.STRUCTURE_RELATIONAL;
    }

    // ---- usage and aggregation

    /** The usage; by default aggregate for OLAP measures and numeric columns with an aggregation, else detail. */
    public DataItemActionType getUsage()
    {
        if (m_usage != null)
            return m_usage;
        return m_aggregation != null || m_expression instanceof Measure ? DataItemActionType.USAGE_AGGREGATE : DataItemActionType.USAGE_DETAIL;
    }

    public void setUsage(DataItemActionType usage) throws MetadataException
    {
        if (usage != null && !isActionSupported(usage))
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.UsageNotSupported.fmt.txt",
                new Object[] { usage, getLabel() }));
        m_usage = usage;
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
        if (structure == StructureOfDataItem.STRUCTURE_MEASURE && m_expression instanceof Measure)
            return action != DataItemActionType.USAGE_DETAIL && action != DataItemActionType.USAGE_CATEGORY;
        if (structure.isOLAP() && structure != StructureOfDataItem.STRUCTURE_MEASURE)
            return action != DataItemActionType.USAGE_AGGREGATE && action != DataItemActionType.USAGE_ANALYSIS;
        if (action == DataItemActionType.USAGE_AGGREGATE)
        {
            if (m_aggregation != null || getExpressionTypeIgnoringFormattingForced() == TYPE_NUMERIC)
                return true;
            try
            {
                return containsUserTypedAggregation();
            }
            catch (MetadataException e)
            {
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
        if (m_aggregation != null || m_usage != DataItemActionType.USAGE_AGGREGATE || m_expression == null
            || m_expression instanceof Measure || getStructure().isOLAP())
            return m_aggregation;
        try
        {
            if (containsUserTypedAggregation())
                return null;
        }
        catch (MetadataException e)
        {
            return null;
        }
        int type = m_expression.getExpressionType();
        boolean numeric = type == TYPE_NUMERIC || type == TYPE_DATE || type == TYPE_TIME || type == TYPE_TIMESTAMP;
        return ServerProperties.getDefault().getFunctionByID(numeric ? "SUM" : "COUNT");
    }

    public void setAggregationType(Function function)
    {
        m_aggregation = function;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    // ---- presentation

    public String getFormat()
    {
        return m_format;
    }

    public void setFormat(String format)
    {
        m_format = format;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isFormattingForced()
    {
        return m_formattingForced;
    }

    public void setFormattingForced(boolean forced)
    {
        m_formattingForced = forced;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The name of the item's column in result sets; the upper-cased ID when none was set. */
    public String getResultSetID()
    {
        return m_resultSetID != null ? m_resultSetID : getID().toUpperCase(Locale.US);
    }

    public void setResultSetID(String resultSetID)
    {
        m_resultSetID = resultSetID;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isHidden()
    {
        return m_hidden;
    }

    public void setIsHidden(boolean hidden)
    {
        m_hidden = hidden;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public Lookup getLookupType()
    {
        return new LookupByDataItem(this);
    }

    public int getExtendedType()
    {
        return m_extendedType;
    }

    /**
     * True when the SAS format suits values of the expression with the usage and aggregation:
     * character formats ($...) for character values, numeric ones for the others.
     */
    public static boolean isValidFormatForType(String format, ExpressionInterface expression, DataItemActionType usage, Function aggregation)
    {
        if (format == null || format.trim().length() == 0)
            return true;
        if (expression == null)
            return false;
        int type = expression.getExpressionType();
        if (usage == DataItemActionType.USAGE_AGGREGATE && aggregation != null)
        {
            List args = new ArrayList();
            args.add(expression);
            int aggregated = aggregation.getReturnType(args);
            if (aggregated != TYPE_UNKNOWN)
                type = aggregated;
        }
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
        return m_sortDirection;
    }

    public void setSortDirection(DataItemActionType direction) throws MetadataException
    {
        if (direction == null)
            direction = DataItemActionType.SORT_NONE;
        String name = direction.getPersistentForm();
        if (!name.startsWith("SORT_"))
            throw new MetadataException(IQMetadataResourceBundle.getMessageFormatter("DataItem.NotASortDirection.fmt.txt", new Object[] { direction }));
        m_sortDirection = direction;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getSortCriteria()
    {
        return new ArrayList(m_sortCriteria);
    }

    public String getStartingLevelName()
    {
        return m_startingLevelName;
    }

    public void setStartingLevelName(String levelName)
    {
        m_startingLevelName = levelName;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getSteps()
    {
        return new ArrayList(m_steps);
    }

    /** The steps (the argument is kept for callers that ask for all of them). */
    public List getSteps(boolean includeAll)
    {
        return getSteps();
    }

    public StepInterface getStep(int index)
    {
        if (m_steps.isEmpty())
            return null;
        if (index < 0)
            index = index == -999 ? m_steps.size() - 1 : m_steps.size() + index;
        return (StepInterface) m_steps.get(index);
    }

    public void addStep(StepInterface step)
    {
        if (step == null)
            throw new IllegalArgumentException("step");
        m_steps.add(step);
        moveListeningTo(null, step);
        fireChangeEvent(EVENT_STEPS_CHANGED);
    }

    public void removeStep(int index)
    {
        Object old = m_steps.remove(index);
        moveListeningTo(old, null);
        fireChangeEvent(EVENT_STEPS_CHANGED);
    }

    public void setSteps(List steps)
    {
        m_steps = listeningCopy(m_steps, steps, new Class[] { StepInterface.class });
        fireChangeEvent(EVENT_STEPS_CHANGED);
    }

    public boolean hasSteps()
    {
        return !m_steps.isEmpty();
    }

    public List getMemberProperties()
    {
        return new ArrayList(m_memberProperties);
    }

    public void setMemberProperties(List properties)
    {
        m_memberProperties = properties == null ? new ArrayList() : new ArrayList(properties);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    // ---- model object hooks

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_expression != null)
            intoList.add(m_expression);
        intoList.addAll(m_steps);
        intoList.addAll(m_sortCriteria);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_expression == null)
            reasons.add(new Reason(this, 2, 32, "DataItem.NoExpression.fmt.txt", new Object[] { getLabel() }));
        else if (m_format != null && !isValidFormatForType(m_format, m_expression, getUsage(), m_aggregation))
            reasons.add(new Reason(this, 2, 60, "DataItem.BadFormat.fmt.txt", new Object[] { m_format, getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        Object old = m_expression;
        m_expression = (ExpressionInterface) replace(m_expression, oldObject, newObject);
        if (old != m_expression)
            moveListeningTo(old, m_expression);
        replaceInList(m_steps, oldObject, newObject);
        replaceInList(m_sortCriteria, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataItemImpl clone = (DataItemImpl) super.clone();
        clone.m_expression = cloneReferencedExpression(m_expression);
        clone.m_steps = Utils.cloneExpressionList(m_steps, false);
        clone.m_sortCriteria = new ArrayList(m_sortCriteria);
        clone.m_memberProperties = new ArrayList(m_memberProperties);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataItem";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (m_usage != null)
            setAttr(thisElement, "usage", m_usage.getPersistentForm());
        if (m_aggregation != null)
            setAttr(thisElement, "aggregation", m_aggregation.getID());
        setAttr(thisElement, "format", m_format);
        setBooleanAttr(thisElement, "formattingForced", m_formattingForced, false);
        setAttr(thisElement, "resultSetID", m_resultSetID);
        if (m_sortDirection != DataItemActionType.SORT_NONE)
            setAttr(thisElement, "sortDirection", m_sortDirection.getPersistentForm());
        setAttr(thisElement, "startingLevel", m_startingLevelName);
        setBooleanAttr(thisElement, "hidden", m_hidden, false);
        if (m_extendedType != 0)
            setIntAttr(thisElement, "extendedType", m_extendedType);
        writeRelatedObject(m_expression, thisElement, writingContext, "Expression");
        if (!m_steps.isEmpty())
            writeRelatedObjects(m_steps, thisElement, writingContext, "Steps");
        if (!m_sortCriteria.isEmpty())
            writeRelatedObjects(m_sortCriteria, thisElement, writingContext, "SortCriteria");
        if (!m_memberProperties.isEmpty())
            writeRelatedObjects(m_memberProperties, thisElement, writingContext, "MemberProperties");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String usage = attrsProvider.consumeAttr("usage");
        m_usage = usage == null ? null : DataItemActionType.fromPersistentForm(usage);
        String aggregation = attrsProvider.consumeAttr("aggregation");
        m_aggregation = aggregation == null ? null : ServerProperties.getDefault().getFunctionByID(aggregation);
        m_format = attrsProvider.consumeAttr("format");
        m_formattingForced = attrsProvider.consumeBooleanAttr("formattingForced", false);
        m_resultSetID = attrsProvider.consumeAttr("resultSetID");
        String sort = attrsProvider.consumeAttr("sortDirection");
        m_sortDirection = sort == null ? DataItemActionType.SORT_NONE : DataItemActionType.fromPersistentForm(sort);
        m_startingLevelName = attrsProvider.consumeAttr("startingLevel");
        m_hidden = attrsProvider.consumeBooleanAttr("hidden", false);
        m_extendedType = attrsProvider.consumeIntAttr("extendedType", 0);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_expression = (ExpressionInterface) riHolder.consumeObject("Expression");
        m_steps = riHolder.consumeObjects("Steps");
        m_sortCriteria = riHolder.consumeObjects("SortCriteria");
        m_memberProperties = new ArrayList();
        for (java.util.Iterator it = riHolder.consumeObjects("MemberProperties").iterator(); it.hasNext();)
            m_memberProperties.add(it.next());
    }
}
