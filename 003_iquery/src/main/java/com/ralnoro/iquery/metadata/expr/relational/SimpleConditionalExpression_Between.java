package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * whatToCompare [NOT] BETWEEN left AND right.
 */
public class SimpleConditionalExpression_Between extends AbstractSimpleConditionalExpression
{
    private ExpressionInterface m_left;

    private ExpressionInterface m_right;

    public SimpleConditionalExpression_Between()
    {
    }

    public SimpleConditionalExpression_Between(ExpressionInterface whatToCompare, ExpressionInterface low, ExpressionInterface high)
    {
        setWhatToCompare(whatToCompare);
        m_left = low;
        m_right = high;
    }

    /** The lower bound. */
    public ExpressionInterface getLeftExpression()
    {
        return m_left;
    }

    public void setLeftExpression(ExpressionInterface left)
    {
        moveListeningTo(m_left, left);
        m_left = left;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The upper bound. */
    public ExpressionInterface getRightExpression()
    {
        return m_right;
    }

    public void setRightExpression(ExpressionInterface right)
    {
        moveListeningTo(m_right, right);
        m_right = right;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        if (m_left != null)
            intoList.add(m_left);
        if (m_right != null)
            intoList.add(m_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_left == null || m_right == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        m_left = (ExpressionInterface) replace(m_left, oldObject, newObject);
        m_right = (ExpressionInterface) replace(m_right, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Between clone = (SimpleConditionalExpression_Between) super.clone();
        clone.m_left = cloneReferencedExpression(m_left);
        clone.m_right = cloneReferencedExpression(m_right);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "BetweenExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(m_left, thisElement, writingContext, "Low");
        writeRelatedObject(m_right, thisElement, writingContext, "High");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_left = (ExpressionInterface) riHolder.consumeObject("Low");
        m_right = (ExpressionInterface) riHolder.consumeObject("High");
    }
}
