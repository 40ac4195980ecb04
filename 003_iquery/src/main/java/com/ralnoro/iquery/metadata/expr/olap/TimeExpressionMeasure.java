/*
 * A numeric expression that compares a measure along a time hierarchy. It references two data
 * items, the measure and the time item, and keeps the computation, level name and period count as
 * plain values. Only the measure has a setter that moves listening and fires a definition-changed
 * event. The other values come from the constructor or from reading. Both data items are required
 * for the expression to be usable, and both are written as related objects after the three
 * attributes.
 */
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

    private DataItem _measure;

    private DataItem _timeItem;

    /**
     * These defaults apply only to the no-argument constructor. The full constructor and
     * consumeAttributes overwrite them.
     */
    private String _calculation = CALC_PREVIOUS_PERIOD;

    private String _levelName;

    /**
     * The default of 1 matches the fallback used when the periods attribute is absent.
     */
    private int _periods = 1;

    public TimeExpressionMeasure()
    {
    }

    public TimeExpressionMeasure(DataItem measure, DataItem timeItem, String calculation, String levelName, int periods)
    {
        _measure = measure;
        _timeItem = timeItem;
        // Stored as given, without checking against the CALC_ constants and without moving
        // listening onto the data items.
        _calculation = calculation;
        _levelName = levelName;
        _periods = periods;
    }

    public int getExpressionType()
    {
        return TYPE_NUMERIC;
    }

    public DataItem getMeasure()
    {
        return _measure;
    }

    public void setMeasure(DataItem measure)
    {
        // Listening moves from the old measure to the new one before the field changes, and
        // listeners are told afterwards.
        moveListeningTo(_measure, measure);
        _measure = measure;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The data item of the time hierarchy the computation moves along. */
    public DataItem getTimeDataItem()
    {
        return _timeItem;
    }

    public String getCalculation()
    {
        return _calculation;
    }

    /** The level of the periods (for parallel periods and periods to date). */
    public String getLevelName()
    {
        return _levelName;
    }

    /** How many periods back. */
    public int getPeriods()
    {
        return _periods;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_measure != null)
            intoList.add(_measure);
        if (_timeItem != null)
            intoList.add(_timeItem);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Either missing data item makes the expression unusable. The level name and period count
        // are not checked.
        if (_measure == null || _timeItem == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _measure = (DataItem) replace(_measure, oldObject, newObject);
        _timeItem = (DataItem) replace(_timeItem, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "TimeExpressionMeasure";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "calculation", _calculation);
        setAttr(thisElement, "levelName", _levelName);
        setIntAttr(thisElement, "periods", _periods);
        writeRelatedObject(_measure, thisElement, writingContext, "Measure");
        writeRelatedObject(_timeItem, thisElement, writingContext, "TimeItem");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _calculation = attrsProvider.consumeAttr("calculation");
        _levelName = attrsProvider.consumeAttr("levelName");
        // A missing periods attribute reads as 1. For example, an element saved with only
        // calculation and levelName reads back as one period back.
        _periods = attrsProvider.consumeIntAttr("periods", 1);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _measure = (DataItem) riHolder.consumeObject("Measure");
        _timeItem = (DataItem) riHolder.consumeObject("TimeItem");
    }

    public String toString()
    {
        // The text is built by StringExpressionUtil from this whole expression, not assembled from
        // the fields here.
        return StringExpressionUtil.getInstance().readableTextOf(this);
    }
}
