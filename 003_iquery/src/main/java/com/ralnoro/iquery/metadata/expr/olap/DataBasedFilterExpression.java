/*
 * A filter condition whose comparison (left tuple, operator, right tuple) lives in a
 * DataItemDataBasedFilter. It also holds a second referenced expression, what to filter, beside
 * the inherited what to compare. The operand and operator accessors delegate to that comparison
 * and fire a definition-changed event after each change. The comparison and what to filter join
 * the inherited expression in reference gathering, reference replacement, cloning and saving, each
 * after the superclass has done its part.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps the members of what is compared (a dimension data item) for which a comparison of
 * values holds: left operator right, each side a tuple (a measure, members, constants), held
 * as a DataItemDataBasedFilter. What to filter is the measure (or calculation) whose values decide.
 */
public class DataBasedFilterExpression extends BaseFilterExpression
{
    /**
     * Starts as an empty comparison, so the delegating getters and setters have an object to work
     * on before anything is set or read.
     */
    private DataItemDataBasedFilter _comparison = new DataItemDataBasedFilter();

    private ExpressionInterface _whatToFilter;

    public DataBasedFilterExpression()
    {
    }

    public List getLeftExpression()
    {
        return _comparison.getLeftExpression();
    }

    public void setLeftExpression(List left)
    {
        _comparison.setLeftExpression(left);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getRightExpression()
    {
        return _comparison.getRightExpression();
    }

    public void setRightExpression(List right)
    {
        _comparison.setRightExpression(right);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ComparisonOperator getComparisonOperator()
    {
        return _comparison.getOperator();
    }

    public void setComparisonOperator(ComparisonOperator operator)
    {
        _comparison.setOperator(operator);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ExpressionInterface getWhatToFilter()
    {
        return _whatToFilter;
    }

    public void setWhatToFilter(ExpressionInterface whatToFilter)
    {
        // Listening moves off the old expression before the field is overwritten, and the event
        // fires afterwards.
        moveListeningTo(_whatToFilter, whatToFilter);
        _whatToFilter = whatToFilter;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        // Added without a null check, unlike the optional what to filter below.
        intoList.add(_comparison);
        if (_whatToFilter != null)
            intoList.add(_whatToFilter);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        _whatToFilter = (ExpressionInterface) replace(_whatToFilter, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataBasedFilterExpression clone = (DataBasedFilterExpression) super.clone();
        // The comparison is cloned as well, so setting an operand or operator on the copy leaves
        // the original untouched.
        clone._comparison = (DataItemDataBasedFilter) _comparison.clone();
        clone._whatToFilter = cloneReferencedExpression(_whatToFilter);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataBasedFilterExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // These element names must match the ones consumeRelatedObjects reads back: Comparison and
        // WhatToFilter.
        writeRelatedObject(_comparison, thisElement, writingContext, "Comparison");
        writeRelatedObject(_whatToFilter, thisElement, writingContext, "WhatToFilter");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Replaces the initial empty comparison with the one read back.
        _comparison = (DataItemDataBasedFilter) riHolder.consumeObject("Comparison");
        _whatToFilter = (ExpressionInterface) riHolder.consumeObject("WhatToFilter");
    }
}
