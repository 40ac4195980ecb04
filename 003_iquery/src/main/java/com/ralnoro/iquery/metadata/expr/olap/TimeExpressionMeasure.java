package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.StringExpressionUtil;
import com.ralnoro.iquery.metadata.impl.AbstractExpression;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A measure computed along time: the value of a measure for a period related to the current
 * one on a time hierarchy (the previous period, the same period of the previous year, the
 * period to date), or its difference from it. The CALC_ constants name the computations.
 */
public class TimeExpressionMeasure extends AbstractExpression
{
    public static final String CALC_PREVIOUS_PERIOD = "PREVIOUS_PERIOD";

    public static final String CALC_PARALLEL_PERIOD = "PARALLEL_PERIOD";

    public static final String CALC_PERIOD_TO_DATE = "PERIOD_TO_DATE";

    public static final String CALC_DIFFERENCE_FROM_PREVIOUS_PERIOD = "DIFFERENCE_FROM_PREVIOUS_PERIOD";

    public static final String CALC_PERCENT_DIFFERENCE_FROM_PREVIOUS_PERIOD = "PERCENT_DIFFERENCE_FROM_PREVIOUS_PERIOD";

    private DataItem m_measure;

    private DataItem m_timeItem;

    private String m_calculation = CALC_PREVIOUS_PERIOD;

    private String m_levelName;

    private int m_periods = 1;

    public TimeExpressionMeasure()
    {
    }

    public TimeExpressionMeasure(DataItem measure, DataItem timeItem, String calculation, String levelName, int periods)
    {
        m_measure = measure;
        m_timeItem = timeItem;
        m_calculation = calculation;
        m_levelName = levelName;
        m_periods = periods;
    }

    public int getExpressionType()
    {
        return TYPE_NUMERIC;
    }

    public DataItem getMeasure()
    {
        return m_measure;
    }

    public void setMeasure(DataItem measure)
    {
        moveListeningTo(m_measure, measure);
        m_measure = measure;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The data item of the time hierarchy the computation moves along. */
    public DataItem getTimeDataItem()
    {
        return m_timeItem;
    }

    public String getCalculation()
    {
        return m_calculation;
    }

    /** The level of the periods (for parallel periods and periods to date). */
    public String getLevelName()
    {
        return m_levelName;
    }

    /** How many periods back. */
    public int getPeriods()
    {
        return m_periods;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_measure != null)
            intoList.add(m_measure);
        if (m_timeItem != null)
            intoList.add(m_timeItem);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_measure == null || m_timeItem == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_measure = (DataItem) replace(m_measure, oldObject, newObject);
        m_timeItem = (DataItem) replace(m_timeItem, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "TimeExpressionMeasure";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "calculation", m_calculation);
        setAttr(thisElement, "levelName", m_levelName);
        setIntAttr(thisElement, "periods", m_periods);
        writeRelatedObject(m_measure, thisElement, writingContext, "Measure");
        writeRelatedObject(m_timeItem, thisElement, writingContext, "TimeItem");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_calculation = attrsProvider.consumeAttr("calculation");
        m_levelName = attrsProvider.consumeAttr("levelName");
        m_periods = attrsProvider.consumeIntAttr("periods", 1);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_measure = (DataItem) riHolder.consumeObject("Measure");
        m_timeItem = (DataItem) riHolder.consumeObject("TimeItem");
    }

    public String toString()
    {
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
