/*
 * Models an IN test of the base class's value to compare against a list of value expressions. The
 * list is kept private: the getter returns a copy, and the setter replaces the field with a new
 * list built by listeningCopy, so callers cannot change it in place. Each lifecycle hook calls the
 * base version first and then handles the list.
 */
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
    /**
     * Starts empty; an empty list is reported as a reason the item is unusable, not rejected on
     * set.
     */
    private List _comparisonList = new ArrayList();

    public SimpleConditionalExpression_In()
    {
    }

    /** A copy of the values compared with. */
    public List getComparisonList()
    {
        return new ArrayList(_comparisonList);
    }

    public void setComparisonList(List values)
    {
        // Passes the old list, the new values and a constant of accepted expression types; the
        // field is replaced rather than edited.
        _comparisonList = listeningCopy(_comparisonList, values, VALID_TYPES_ANY_EXPRESSION);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        intoList.addAll(_comparisonList);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // For example, after setComparisonList with an empty list, this adds the empty-list
        // reason.
        if (_comparisonList.isEmpty())
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 36, "SimpleConditionalExpression_In.EmptyList.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        // The list is changed in place, which works because the only handles given out are copies.
        replaceInList(_comparisonList, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_In clone = (SimpleConditionalExpression_In) super.clone();
        // The clone receives its own list from cloneReferencedExpressionList instead of sharing
        // this one.
        clone._comparisonList = cloneReferencedExpressionList(_comparisonList);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "InExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // The role name "ComparisonList" must match the one read in consumeRelatedObjects.
        writeRelatedObjects(_comparisonList, thisElement, writingContext, "ComparisonList");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _comparisonList = riHolder.consumeObjects("ComparisonList");
    }
}
