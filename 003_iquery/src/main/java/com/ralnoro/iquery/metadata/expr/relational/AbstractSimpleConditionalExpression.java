package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the simple relational conditions: what is compared, negation, and whether the
 * formatting-forced setting of the compared data item is overridden (compare formatted or
 * raw values).
 */
public abstract class AbstractSimpleConditionalExpression extends AbstractConditionalExpression
{
    private ExpressionInterface m_whatToCompare;

    private boolean m_formattingForcedOverridden;

    private boolean m_formattingForcedOverrideValue;

    protected AbstractSimpleConditionalExpression()
    {
    }

    public ExpressionInterface getWhatToCompare()
    {
        return m_whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare)
    {
        moveListeningTo(m_whatToCompare, whatToCompare);
        m_whatToCompare = whatToCompare;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isFormattingForcedOverridden()
    {
        return m_formattingForcedOverridden;
    }

    public void setFormattingForcedOverridden(boolean overridden)
    {
        m_formattingForcedOverridden = overridden;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** When overridden: true compares formatted values, false raw values. */
    public boolean getFormattingForcedOverrideValue()
    {
        return m_formattingForcedOverrideValue;
    }

    public void setFormattingForcedOverrideValue(boolean value)
    {
        m_formattingForcedOverrideValue = value;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (m_whatToCompare != null)
            intoList.add(m_whatToCompare);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_whatToCompare == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        m_whatToCompare = (ExpressionInterface) replace(m_whatToCompare, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        AbstractSimpleConditionalExpression clone = (AbstractSimpleConditionalExpression) super.clone();
        clone.m_whatToCompare = cloneReferencedExpression(m_whatToCompare);
        return clone;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setBooleanAttr(thisElement, "formattingForcedOverridden", m_formattingForcedOverridden, false);
        setBooleanAttr(thisElement, "formattingForcedOverrideValue", m_formattingForcedOverrideValue, false);
        writeRelatedObject(m_whatToCompare, thisElement, writingContext, "WhatToCompare");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        m_formattingForcedOverridden = attrsProvider.consumeBooleanAttr("formattingForcedOverridden", false);
        m_formattingForcedOverrideValue = attrsProvider.consumeBooleanAttr("formattingForcedOverrideValue", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_whatToCompare = (ExpressionInterface) riHolder.consumeObject("WhatToCompare");
    }
}
