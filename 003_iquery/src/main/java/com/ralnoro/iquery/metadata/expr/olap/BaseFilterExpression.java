package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.impl.ReadingContext;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the OLAP filter conditions: a condition on the members of what is compared
 * (a dimension or hierarchy data item), possibly negated.
 */
public abstract class BaseFilterExpression extends AbstractConditionalExpression
{
    private ExpressionInterface m_whatToCompare;

    /** Set when the filter's strings depend on an expression whose resources are being replaced. */
    private transient boolean m_toLookBackReplace;

    protected BaseFilterExpression()
    {
    }

    /** What is filtered: a data item of a dimension or hierarchy. */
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

    public boolean getToLookBackReplace()
    {
        return m_toLookBackReplace;
    }

    public void setToLookBackReplace(boolean lookBack)
    {
        m_toLookBackReplace = lookBack;
    }

    /** True when the prompt can give one OLAP member: one value of character type. */
    public static boolean isValidOlapMemberPrompt(Prompt prompt)
    {
        return prompt != null && prompt.getSelectionType() == Prompt.SELECTION_SINGLE
            && prompt.getExpressionType() == TYPE_CHARACTER;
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
        Object old = m_whatToCompare;
        m_whatToCompare = (ExpressionInterface) replace(m_whatToCompare, oldObject, newObject);
        if (old != m_whatToCompare)
            moveListeningTo(old, m_whatToCompare);
    }

    public Object clone() throws CloneNotSupportedException
    {
        BaseFilterExpression clone = (BaseFilterExpression) super.clone();
        clone.m_whatToCompare = cloneReferencedExpression(m_whatToCompare);
        clone.m_toLookBackReplace = false;
        return clone;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(m_whatToCompare, thisElement, writingContext, "WhatToCompare");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_whatToCompare = (ExpressionInterface) riHolder.consumeObject("WhatToCompare");
    }

    protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException
    {
        super.readDefinitionV1(thisElement, readingContext);
        readNegatedV1(thisElement);
        List what = v1_readItemListUnderSubelement(thisElement, readingContext, "WhatToCompare", VALID_TYPES_ANY_EXPRESSION);
        m_whatToCompare = what.isEmpty() ? null : (ExpressionInterface) what.get(0);
    }
}
