package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * whatToCompare [NOT] CONTAINS whatToContain (a character search).
 */
public class SimpleConditionalExpression_Contains extends AbstractSimpleConditionalExpression
{
    private ExpressionInterface m_whatToContain;

    public SimpleConditionalExpression_Contains()
    {
    }

    public ExpressionInterface getWhatToContain()
    {
        return m_whatToContain;
    }

    public void setWhatToContain(ExpressionInterface whatToContain)
    {
        moveListeningTo(m_whatToContain, whatToContain);
        m_whatToContain = whatToContain;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        if (m_whatToContain != null)
            intoList.add(m_whatToContain);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_whatToContain == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        m_whatToContain = (ExpressionInterface) replace(m_whatToContain, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Contains clone = (SimpleConditionalExpression_Contains) super.clone();
        clone.m_whatToContain = cloneReferencedExpression(m_whatToContain);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "ContainsExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(m_whatToContain, thisElement, writingContext, "WhatToContain");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_whatToContain = (ExpressionInterface) riHolder.consumeObject("WhatToContain");
    }
}
