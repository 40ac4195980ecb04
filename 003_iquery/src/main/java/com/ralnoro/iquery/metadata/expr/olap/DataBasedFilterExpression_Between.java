/*
 * A between filter on tuples. It extends AbstractConditionalExpression directly, not
 * BaseFilterExpression, so it holds its own what to filter and keeps what to compare, lower bound
 * and upper bound as lists. Each list getter returns a new ArrayList. Each list setter passes the
 * old list to listeningCopy and then fires a definition-changed event. All four references are
 * gathered, replaced, cloned and written in the same order: filter, compared tuple, lower bound,
 * upper bound.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps the members of what to filter (a dimension data item) for which the compared value
 * (a tuple: a measure and members) lies [NOT] between a lower and an upper bound.
 */
public class DataBasedFilterExpression_Between extends AbstractConditionalExpression
{
    private ExpressionInterface _whatToFilter;

    /**
     * The tuple lists start empty rather than null. An empty one makes the condition unusable.
     */
    private List _whatToCompare = new ArrayList();

    private List _lowerBound = new ArrayList();

    private List _upperBound = new ArrayList();

    public DataBasedFilterExpression_Between()
    {
    }

    public ExpressionInterface getWhatToFilter()
    {
        return _whatToFilter;
    }

    public void setWhatToFilter(ExpressionInterface whatToFilter)
    {
        moveListeningTo(_whatToFilter, whatToFilter);
        _whatToFilter = whatToFilter;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getWhatToCompare()
    {
        // Returns a copy, so adding to the returned list does not change the stored tuple.
        return new ArrayList(_whatToCompare);
    }

    public void setWhatToCompare(List tuple)
    {
        _whatToCompare = listeningCopy(_whatToCompare, tuple);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getLowerBound()
    {
        return new ArrayList(_lowerBound);
    }

    public void setLowerBound(List tuple)
    {
        _lowerBound = listeningCopy(_lowerBound, tuple);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getUpperBound()
    {
        return new ArrayList(_upperBound);
    }

    public void setUpperBound(List tuple)
    {
        _upperBound = listeningCopy(_upperBound, tuple);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_whatToFilter != null)
            intoList.add(_whatToFilter);
        // Every element of each tuple is added. For example, a tuple of a measure and two members
        // contributes three references.
        intoList.addAll(_whatToCompare);
        intoList.addAll(_lowerBound);
        intoList.addAll(_upperBound);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // One missing part is enough. For example, whatToCompare [Sales] and lowerBound [100] with
        // an empty upperBound is reported as referencing a null subexpression.
        if (_whatToFilter == null || _whatToCompare.isEmpty() || _lowerBound.isEmpty() || _upperBound.isEmpty())
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _whatToFilter = (ExpressionInterface) replace(_whatToFilter, oldObject, newObject);
        // The lists are edited in place by replaceInList, while the single field is reassigned.
        replaceInList(_whatToCompare, oldObject, newObject);
        replaceInList(_lowerBound, oldObject, newObject);
        replaceInList(_upperBound, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataBasedFilterExpression_Between clone = (DataBasedFilterExpression_Between) super.clone();
        clone._whatToFilter = cloneReferencedExpression(_whatToFilter);
        // super.clone copies only the list references, so each list is rebuilt through
        // Utils.cloneExpressionList instead of being shared with the original.
        clone._whatToCompare = Utils.cloneExpressionList(_whatToCompare, false);
        clone._lowerBound = Utils.cloneExpressionList(_lowerBound, false);
        clone._upperBound = Utils.cloneExpressionList(_upperBound, false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataBasedFilterBetweenExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(_whatToFilter, thisElement, writingContext, "WhatToFilter");
        writeRelatedObjects(_whatToCompare, thisElement, writingContext, "WhatToCompare");
        writeRelatedObjects(_lowerBound, thisElement, writingContext, "LowerBound");
        writeRelatedObjects(_upperBound, thisElement, writingContext, "UpperBound");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _whatToFilter = (ExpressionInterface) riHolder.consumeObject("WhatToFilter");
        // The lists come straight from the holder, under the names that writeDefinition used.
        _whatToCompare = riHolder.consumeObjects("WhatToCompare");
        _lowerBound = riHolder.consumeObjects("LowerBound");
        _upperBound = riHolder.consumeObjects("UpperBound");
    }
}
