package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * whatToCompare [NOT] IN (value, value, ...).
 */
public class SimpleConditionalExpression_In extends AbstractSimpleConditionalExpression
{
    private List m_comparisonList = new ArrayList();

    public SimpleConditionalExpression_In()
    {
    }

    /** A copy of the values compared with. */
    public List getComparisonList()
    {
        return new ArrayList(m_comparisonList);
    }

    public void setComparisonList(List values)
    {
        m_comparisonList = listeningCopy(m_comparisonList, values, VALID_TYPES_ANY_EXPRESSION);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        intoList.addAll(m_comparisonList);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (m_comparisonList.isEmpty())
            reasons.add(new Reason(this, 2, 36, "SimpleConditionalExpression_In.EmptyList.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        replaceInList(m_comparisonList, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_In clone = (SimpleConditionalExpression_In) super.clone();
        clone.m_comparisonList = cloneReferencedExpressionList(m_comparisonList);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "InExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObjects(m_comparisonList, thisElement, writingContext, "ComparisonList");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        m_comparisonList = riHolder.consumeObjects("ComparisonList");
    }
}
