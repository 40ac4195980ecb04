package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Makes any boolean expression (a calculation, a text condition) a condition, possibly
 * negated: [NOT] (expression).
 */
public class ConditionalExpressionAdapter extends AbstractConditionalExpression
{
    private ExpressionInterface m_expression;

    public ConditionalExpressionAdapter()
    {
    }

    public ExpressionInterface getExpression()
    {
        return m_expression;
    }

    public void setExpression(ExpressionInterface expression)
    {
        moveListeningTo(m_expression, expression);
        m_expression = expression;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_expression != null)
            intoList.add(m_expression);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_expression == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_expression = (ExpressionInterface) replace(m_expression, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        ConditionalExpressionAdapter clone = (ConditionalExpressionAdapter) super.clone();
        clone.m_expression = cloneReferencedExpression(m_expression);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "ConditionalExpressionAdapter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(m_expression, thisElement, writingContext, "Expression");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_expression = (ExpressionInterface) riHolder.consumeObject("Expression");
    }
}
