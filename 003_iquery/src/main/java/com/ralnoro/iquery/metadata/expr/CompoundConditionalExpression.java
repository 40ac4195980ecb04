package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Two conditions joined by AND or OR, possibly negated: [NOT] (left AND|OR right).
 * A compound with only a left condition stands for that condition.
 */
public class CompoundConditionalExpression extends AbstractConditionalExpression
{
    private ExpressionInterface m_left;

    private ExpressionInterface m_right;

    private ConditionalRelationType m_relationType = ConditionalRelationType.AND;

    public CompoundConditionalExpression()
    {
    }

    public CompoundConditionalExpression(ExpressionInterface left, ConditionalRelationType relationType, ExpressionInterface right)
    {
        m_left = left;
        m_relationType = relationType;
        m_right = right;
    }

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

    public ConditionalRelationType getRelationType()
    {
        return m_relationType;
    }

    public void setRelationType(ConditionalRelationType relationType)
    {
        m_relationType = relationType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_left != null)
            intoList.add(m_left);
        if (m_right != null)
            intoList.add(m_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_left == null)
            addReasonReferencesNullSubexpression(reasons);
        if (m_right != null && m_relationType == null)
            reasons.add(new Reason(this, 2, 33, "CompoundConditionalExpression.NoRelationType.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_left = (ExpressionInterface) replace(m_left, oldObject, newObject);
        m_right = (ExpressionInterface) replace(m_right, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        CompoundConditionalExpression clone = (CompoundConditionalExpression) super.clone();
        clone.m_left = cloneReferencedExpression(m_left);
        clone.m_right = cloneReferencedExpression(m_right);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "CompoundConditionalExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        if (m_relationType != null)
            setAttr(thisElement, "relation", m_relationType.getPersistentForm());
        writeRelatedObject(m_left, thisElement, writingContext, "Left");
        writeRelatedObject(m_right, thisElement, writingContext, "Right");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_relationType = ConditionalRelationType.fromPersistentForm(attrsProvider.consumeAttr("relation"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_left = (ExpressionInterface) riHolder.consumeObject("Left");
        m_right = (ExpressionInterface) riHolder.consumeObject("Right");
    }
}
