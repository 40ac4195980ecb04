package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * left operator right, e.g. &lt;&lt;Region&gt;&gt; = 'East'.
 */
public class SimpleConditionalExpression_Comparison extends AbstractSimpleConditionalExpression
{
    private ExpressionInterface m_right;

    private ComparisonOperator m_operator = ComparisonOperator.COMPARE_EQ;

    public SimpleConditionalExpression_Comparison()
    {
    }

    public SimpleConditionalExpression_Comparison(ExpressionInterface left, ComparisonOperator operator, ExpressionInterface right)
    {
        setWhatToCompare(left);
        m_operator = operator;
        m_right = right;
    }

    public ExpressionInterface getLeftExpression()
    {
        return getWhatToCompare();
    }

    public void setLeftExpression(ExpressionInterface left)
    {
        setWhatToCompare(left);
    }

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

    public ComparisonOperator getComparisonOperator()
    {
        return m_operator;
    }

    public void setComparisonOperator(ComparisonOperator operator)
    {
        m_operator = operator;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        if (m_right != null)
            intoList.add(m_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_right == null)
            addReasonReferencesNullSubexpression(reasons);
        if (m_operator == null)
            reasons.add(new Reason(this, 2, 35, "SimpleConditionalExpression.NoOperator.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        m_right = (ExpressionInterface) replace(m_right, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Comparison clone = (SimpleConditionalExpression_Comparison) super.clone();
        clone.m_right = cloneReferencedExpression(m_right);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "ComparisonExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (m_operator != null)
            setAttr(thisElement, "operator", m_operator.getPersistentForm());
        writeRelatedObject(m_right, thisElement, writingContext, "Right");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_operator = ComparisonOperator.fromPersistentForm(attrsProvider.consumeAttr("operator"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_right = (ExpressionInterface) riHolder.consumeObject("Right");
    }
}
