/*
 * Holds one or two subconditions and the relation joining them, and plugs them into the model's
 * hooks for references, usability reasons, replacement, cloning and XML persistence. Each setter
 * calls moveListeningTo with the old value before overwriting the field, then fires a
 * definition-changed event. Writing stores the relation as an attribute and the two sides as
 * related objects named Left and Right. The consume methods read back under those same names, so
 * the attribute pass and the related-object pass together rebuild the object.
 */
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
    /**
     * A null left side is reported as a reason the expression is unusable.
     */
    private ExpressionInterface _left;

    /**
     * Null means the compound stands for the left condition alone; in that case a missing relation
     * type is not reported.
     */
    private ExpressionInterface _right;

    /**
     * Defaults to AND; the no-argument constructor leaves both sides null.
     */
    private ConditionalRelationType _relationType = ConditionalRelationType.AND;

    public CompoundConditionalExpression()
    {
    }

    /**
     * Sets the fields directly, without moveListeningTo or a change event, unlike the setters.
     */
    public CompoundConditionalExpression(ExpressionInterface left, ConditionalRelationType relationType, ExpressionInterface right)
    {
        _left = left;
        _relationType = relationType;
        _right = right;
    }

    public ExpressionInterface getLeftExpression()
    {
        return _left;
    }

    public void setLeftExpression(ExpressionInterface left)
    {
        // Runs before the assignment because afterwards the old subexpression is no longer at
        // hand.
        moveListeningTo(_left, left);
        _left = left;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ExpressionInterface getRightExpression()
    {
        return _right;
    }

    public void setRightExpression(ExpressionInterface right)
    {
        moveListeningTo(_right, right);
        _right = right;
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

    /**
     * Null sides are skipped, so a left-only compound reports a single referenced item.
     */
    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_left != null)
            intoList.add(_left);
        if (_right != null)
            intoList.add(_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_left == null)
            addReasonReferencesNullSubexpression(reasons);
        // Reason 33 applies only when a right side is present: left AND/OR right needs a relation,
        // left alone does not.
        if (_right != null && _relationType == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 33, "CompoundConditionalExpression.NoRelationType.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _left = (ExpressionInterface) replace(_left, oldObject, newObject);
        _right = (ExpressionInterface) replace(_right, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        CompoundConditionalExpression clone = (CompoundConditionalExpression) super.clone();
        // Each side is cloned through cloneReferencedExpression so the copy does not share
        // subexpressions with the original; the relation type field is not reassigned here.
        clone._left = cloneReferencedExpression(_left);
        clone._right = cloneReferencedExpression(_right);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "CompoundConditionalExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // A null relation writes no attribute at all.
        if (_relationType != null)
            setAttr(thisElement, "relation", _relationType.getPersistentForm());
        writeRelatedObject(_left, thisElement, writingContext, "Left");
        writeRelatedObject(_right, thisElement, writingContext, "Right");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _relationType = ConditionalRelationType.fromPersistentForm(attrsProvider.consumeAttr("relation"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _left = (ExpressionInterface) riHolder.consumeObject("Left");
        _right = (ExpressionInterface) riHolder.consumeObject("Right");
    }
}
