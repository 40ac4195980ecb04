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
    private DataItemDataBasedFilter m_comparison = new DataItemDataBasedFilter();

    private ExpressionInterface m_whatToFilter;

    public DataBasedFilterExpression()
    {
    }

    public List getLeftExpression()
    {
        return m_comparison.getLeftExpression();
    }

    public List getRightExpression()
    {
        return m_comparison.getRightExpression();
    }

    public ComparisonOperator getComparisonOperator()
    {
        return m_comparison.getOperator();
    }

    public ExpressionInterface getWhatToFilter()
    {
        return m_whatToFilter;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        intoList.add(m_comparison);
        if (m_whatToFilter != null)
            intoList.add(m_whatToFilter);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        m_whatToFilter = (ExpressionInterface) replace(m_whatToFilter, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataBasedFilterExpression clone = (DataBasedFilterExpression) super.clone();
        clone.m_comparison = (DataItemDataBasedFilter) m_comparison.clone();
        clone.m_whatToFilter = cloneReferencedExpression(m_whatToFilter);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataBasedFilterExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(m_comparison, thisElement, writingContext, "Comparison");
        writeRelatedObject(m_whatToFilter, thisElement, writingContext, "WhatToFilter");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_comparison = (DataItemDataBasedFilter) riHolder.consumeObject("Comparison");
        m_whatToFilter = (ExpressionInterface) riHolder.consumeObject("WhatToFilter");
    }
}
