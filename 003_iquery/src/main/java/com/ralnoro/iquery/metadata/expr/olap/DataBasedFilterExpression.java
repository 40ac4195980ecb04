package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps the members of what is compared (a dimension data item) for which a comparison of
 * values holds: left operator right, each side a tuple (a measure, members, constants).
 * What to filter is the measure (or calculation) whose values decide.
 */
public class DataBasedFilterExpression extends BaseFilterExpression
{
    private List m_left = new ArrayList();

    private List m_right = new ArrayList();

    private ComparisonOperator m_operator = ComparisonOperator.COMPARE_GT;

    private ExpressionInterface m_whatToFilter;

    public DataBasedFilterExpression()
    {
    }

    public List getLeftExpression()
    {
        return new ArrayList(m_left);
    }

    public void setLeftExpression(List left)
    {
        m_left = listeningCopy(m_left, left);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getRightExpression()
    {
        return new ArrayList(m_right);
    }

    public void setRightExpression(List right)
    {
        m_right = listeningCopy(m_right, right);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ComparisonOperator getComparisonOperator()
    {
        return m_operator;
    }

    public void setComparisonOperator(ComparisonOperator operator)
    {
        m_operator = operator;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ExpressionInterface getWhatToFilter()
    {
        return m_whatToFilter;
    }

    public void setWhatToFilter(ExpressionInterface whatToFilter)
    {
        moveListeningTo(m_whatToFilter, whatToFilter);
        m_whatToFilter = whatToFilter;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        intoList.addAll(m_left);
        intoList.addAll(m_right);
        if (m_whatToFilter != null)
            intoList.add(m_whatToFilter);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_left.isEmpty() || m_right.isEmpty() || m_operator == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        replaceInList(m_left, oldObject, newObject);
        replaceInList(m_right, oldObject, newObject);
        m_whatToFilter = (ExpressionInterface) replace(m_whatToFilter, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataBasedFilterExpression clone = (DataBasedFilterExpression) super.clone();
        clone.m_left = Utils.cloneExpressionList(m_left, false);
        clone.m_right = Utils.cloneExpressionList(m_right, false);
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
        if (m_operator != null)
            setAttr(thisElement, "operator", m_operator.getPersistentForm());
        writeRelatedObjects(m_left, thisElement, writingContext, "Left");
        writeRelatedObjects(m_right, thisElement, writingContext, "Right");
        writeRelatedObject(m_whatToFilter, thisElement, writingContext, "WhatToFilter");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_operator = ComparisonOperator.fromPersistentForm(attrsProvider.consumeAttr("operator"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_left = riHolder.consumeObjects("Left");
        m_right = riHolder.consumeObjects("Right");
        m_whatToFilter = (ExpressionInterface) riHolder.consumeObject("WhatToFilter");
    }
}
