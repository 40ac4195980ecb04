/*
 * Models a filter node that joins two child filters with a relation and an optional negation, and
 * writes and reads it as a definition element. Each child setter re-targets listening from the old
 * child to the new one before storing it, and every setter then fires a definition-changed event.
 * The expression, data items and prompts are built fresh on each call from the current children
 * rather than stored. Reading back takes two passes: consumeAttributes restores the relation and
 * negation, then consumeRelatedObjects restores the two children by role name.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Two filters joined by AND or OR, possibly negated. Its expression is the compound of the
 * two filters' expressions.
 */
public class CompoundFilterImpl extends FilterItemImpl implements CompoundFilter
{
    /**
     * Required: a null left filter makes the item unusable, as
     * accumulateReasonsItemItselfIsUnusable reports.
     */
    private FilterItem _left;

    /**
     * Optional; when null, getExpression passes neither a relation nor a right operand.
     */
    private FilterItem _right;

    /**
     * Starts as AND, but consumeAttributes overwrites it with whatever fromPersistentForm returns;
     * writeDefinition skips the relation attribute when this is null.
     */
    private ConditionalRelationType _relationType = ConditionalRelationType.AND;

    private boolean _negated;

    public CompoundFilterImpl()
    {
    }

    public CompoundFilterImpl(BusinessModel model)
    {
        super(model);
    }

    public FilterItem getLeftFilter()
    {
        return _left;
    }

    public void setLeftFilter(FilterItem filter)
    {
        // Must run before the assignment, because it needs the old child in order to stop
        // listening to it.
        moveListeningTo(_left, filter);
        _left = filter;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public FilterItem getRightFilter()
    {
        return _right;
    }

    public void setRightFilter(FilterItem filter)
    {
        moveListeningTo(_right, filter);
        _right = filter;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ConditionalRelationType getRelationType()
    {
        return _relationType;
    }

    public void setRelationType(ConditionalRelationType relationType)
    {
        _relationType = relationType;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isNegated()
    {
        return _negated;
    }

    public void setIsNegated(boolean negated)
    {
        _negated = negated;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** [NOT] (left filter's expression AND|OR right filter's expression); without a right filter, no relation. */
    public ExpressionInterface getExpression()
    {
        // With no right filter, the relation and right operand are both null even if _relationType
        // is OR, so a negated filter with only a left side A becomes NOT A alone. A null left
        // filter is passed on as a null operand.
        CompoundConditionalExpression e = new CompoundConditionalExpression(_left == null ? null : _left.getExpression(),
            _right == null ? null : _relationType, _right == null ? null : _right.getExpression());
        e.setIsNegated(_negated);
        return e;
    }

    public void setExpression(ExpressionInterface expression) throws MetadataException
    {
        // Always throws, because the expression is derived from the children; callers must change
        // the left and right filters instead.
        throw new UnsupportedOperationException(getMessage("CompoundFilter.SetExpression.txt"));
    }

    /** The data items of both filters. */
    public List getDataItems(int depth)
    {
        // The list returned by the left filter is the one extended and returned.
        // addButNoDuplicates appends only the right filter's items that are not already present,
        // e.g. left [a, b] and right [b, c] give [a, b, c].
        List out = _left == null ? new java.util.ArrayList() : _left.getDataItems(depth);
        if (_right != null)
            Utils.addButNoDuplicates(out, _right.getDataItems(depth));
        return out;
    }

    public List getPrompts(int depth)
    {
        // Same merge as getDataItems, with depth passed unchanged to both sides.
        List out = _left == null ? new java.util.ArrayList() : _left.getPrompts(depth);
        if (_right != null)
            Utils.addButNoDuplicates(out, _right.getPrompts(depth));
        return out;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        // Only the direct children are added, not their descendants; a null side is skipped.
        if (_left != null)
            intoList.add(_left);
        if (_right != null)
            intoList.add(_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        // Only a missing left filter is reported, because getExpression can work with the left
        // side alone.
        if (_left == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 32, "CompoundFilter.NoLeftFilter.fmt.txt", new Object[] { getLabel() }));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        // Both children go through replace with the same old and new objects, so a filter used on
        // both sides is swapped on both.
        _left = (FilterItem) replace(_left, oldObject, newObject);
        _right = (FilterItem) replace(_right, oldObject, newObject);
    }

    protected String getDefinitionElementName()
    {
        return "CompoundFilter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        // Writes the id, label, description and hidden flag directly; hidden and negated are given
        // false as their default value.
        setAttr(thisElement, "id", getID());
        setAttr(thisElement, "label", getLabel());
        setAttr(thisElement, "desc", getDescription());
        setBooleanAttr(thisElement, "hidden", isHidden(), false);
        if (_relationType != null)
            setAttr(thisElement, "relation", _relationType.getPersistentForm());
        setBooleanAttr(thisElement, "negated", _negated, false);
        // The children are written under the roles LeftFilter and RightFilter, the names that
        // consumeRelatedObjects reads back.
        writeRelatedObject(_left, thisElement, writingContext, "LeftFilter");
        writeRelatedObject(_right, thisElement, writingContext, "RightFilter");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // The relation is read raw, so an absent attribute reaches fromPersistentForm as null;
        // negated falls back to false when missing.
        _relationType = ConditionalRelationType.fromPersistentForm(attrsProvider.consumeAttr("relation"));
        _negated = attrsProvider.consumeBooleanAttr("negated", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        // The role names must match those used in writeDefinition; each side is null when its role
        // holds nothing.
        _left = (FilterItem) riHolder.consumeObject("LeftFilter");
        _right = (FilterItem) riHolder.consumeObject("RightFilter");
    }
}
