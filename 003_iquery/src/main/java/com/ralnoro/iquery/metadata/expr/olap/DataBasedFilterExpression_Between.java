package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps the members of what to filter (a dimension data item) for which the compared value
 * (a tuple: a measure and members) lies [NOT] between a lower and an upper bound.
 */
public class DataBasedFilterExpression_Between extends AbstractConditionalExpression
{
    private ExpressionInterface m_whatToFilter;

    private List m_whatToCompare = new ArrayList();

    private List m_lowerBound = new ArrayList();

    private List m_upperBound = new ArrayList();

    public DataBasedFilterExpression_Between()
    {
    }

    public ExpressionInterface getWhatToFilter()
    {
        return m_whatToFilter;
    }

    public List getWhatToCompare()
    {
        return new ArrayList(m_whatToCompare);
    }

    public List getLowerBound()
    {
        return new ArrayList(m_lowerBound);
    }

    public List getUpperBound()
    {
        return new ArrayList(m_upperBound);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_whatToFilter != null)
            intoList.add(m_whatToFilter);
        intoList.addAll(m_whatToCompare);
        intoList.addAll(m_lowerBound);
        intoList.addAll(m_upperBound);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_whatToFilter == null || m_whatToCompare.isEmpty() || m_lowerBound.isEmpty() || m_upperBound.isEmpty())
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_whatToFilter = (ExpressionInterface) replace(m_whatToFilter, oldObject, newObject);
        replaceInList(m_whatToCompare, oldObject, newObject);
        replaceInList(m_lowerBound, oldObject, newObject);
        replaceInList(m_upperBound, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataBasedFilterExpression_Between clone = (DataBasedFilterExpression_Between) super.clone();
        clone.m_whatToFilter = cloneReferencedExpression(m_whatToFilter);
        clone.m_whatToCompare = Utils.cloneExpressionList(m_whatToCompare, false);
        clone.m_lowerBound = Utils.cloneExpressionList(m_lowerBound, false);
        clone.m_upperBound = Utils.cloneExpressionList(m_upperBound, false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataBasedFilterBetweenExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(m_whatToFilter, thisElement, writingContext, "WhatToFilter");
        writeRelatedObjects(m_whatToCompare, thisElement, writingContext, "WhatToCompare");
        writeRelatedObjects(m_lowerBound, thisElement, writingContext, "LowerBound");
        writeRelatedObjects(m_upperBound, thisElement, writingContext, "UpperBound");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_whatToFilter = (ExpressionInterface) riHolder.consumeObject("WhatToFilter");
        m_whatToCompare = riHolder.consumeObjects("WhatToCompare");
        m_lowerBound = riHolder.consumeObjects("LowerBound");
        m_upperBound = riHolder.consumeObjects("UpperBound");
    }
}
