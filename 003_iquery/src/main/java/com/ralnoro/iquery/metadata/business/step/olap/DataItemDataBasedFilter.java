/*
 * Keeps two lists of expressions and a ComparisonOperator that relates them. Setters store new
 * sides and fire a definition-changed event, while getters hand out copies, so callers cannot
 * change the stored lists directly. Both lists count as directly referenced items and are written
 * as "Left" and "Right" relation elements, with the operator as an attribute. They are read back
 * from relations of the same names.
 */
package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Keeps the members of a data item for which a comparison of values holds: left operator
 * right, each side a tuple of expressions (a measure, members, constants).
 */
public class DataItemDataBasedFilter extends BaseFilter
{
    private List _left = new ArrayList();

    private List _right = new ArrayList();

    /**
     * Only a newly built instance starts with COMPARE_GT; reading a definition overwrites it (see
     * consumeAttributes).
     */
    private ComparisonOperator _operator = ComparisonOperator.COMPARE_GT;

    public DataItemDataBasedFilter()
    {
    }

    public List getLeftExpression()
    {
        // Returns a new list each call, so changes made by the caller never reach the filter
        // without going through setLeftExpression.
        return new ArrayList(_left);
    }

    public void setLeftExpression(List left)
    {
        // Passes both the current list and the new list to listeningCopy and stores what it
        // returns, not the caller's list.
        _left = listeningCopy(_left, left);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getRightExpression()
    {
        return new ArrayList(_right);
    }

    public void setRightExpression(List right)
    {
        _right = listeningCopy(_right, right);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ComparisonOperator getOperator()
    {
        return _operator;
    }

    public void setOperator(ComparisonOperator operator)
    {
        _operator = operator;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_left);
        intoList.addAll(_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // The filter is reported unusable, in the same way as for a null sub-expression, when
        // either side has no expressions or no operator is set.
        if (_left.isEmpty() || _right.isEmpty() || _operator == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        // Both sides are searched, so an object used on the left and on the right is replaced in
        // each.
        replaceInList(_left, oldObject, newObject);
        replaceInList(_right, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        DataItemDataBasedFilter clone = (DataItemDataBasedFilter) super.clone();
        // The two lists are replaced with clones from Utils.cloneExpressionList, so the copy does
        // not hold this filter's list objects.
        clone._left = Utils.cloneExpressionList(_left, false);
        clone._right = Utils.cloneExpressionList(_right, false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "DataItemDataBasedFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // A null operator is written as no attribute at all.
        if (_operator != null)
            setAttr(thisElement, "operator", _operator.getPersistentForm());
        writeRelatedObjects(_left, thisElement, writingContext, "Left");
        writeRelatedObjects(_right, thisElement, writingContext, "Right");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // A missing attribute passes null to fromPersistentForm, which returns null. A filter
        // written without an operator therefore reads back with none, rather than with COMPARE_GT.
        _operator = ComparisonOperator.fromPersistentForm(attrsProvider.consumeAttr("operator"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Either relation missing from the definition yields an empty side, which
        // accumulateReasonsItemItselfIsUnusable then reports.
        _left = riHolder.consumeObjects("Left");
        _right = riHolder.consumeObjects("Right");
    }

    public String toString()
    {
        // The operator prints as its symbol, such as ">", through ComparisonOperator.toString; a
        // null operator prints as "null".
        return "(" + Utils.toString(_left) + ") " + _operator + " (" + Utils.toString(_right) + ")";
    }
}
