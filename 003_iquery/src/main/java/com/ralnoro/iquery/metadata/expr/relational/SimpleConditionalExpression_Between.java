/*
 * A between condition whose compared expression is inherited from
 * AbstractSimpleConditionalExpression. The two bounds are held here: left is the low bound and
 * right is the high one. The bound setters move listening and fire a definition-changed event. The
 * bounds join the compared expression in reference gathering, replacement, cloning and saving,
 * each after super. They are saved under the names Low and High.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * whatToCompare [NOT] BETWEEN left AND right.
 */
public class SimpleConditionalExpression_Between extends AbstractSimpleConditionalExpression
{
    private ExpressionInterface _left;

    private ExpressionInterface _right;

    public SimpleConditionalExpression_Between()
    {
    }

    /**
     * The compared expression goes through its setter, so it is listened to and an event fires.
     * The bounds are assigned directly, without moveListeningTo.
     */
    public SimpleConditionalExpression_Between(ExpressionInterface whatToCompare, ExpressionInterface low, ExpressionInterface high)
    {
        setWhatToCompare(whatToCompare);
        _left = low;
        _right = high;
    }

    /** The lower bound. */
    public ExpressionInterface getLeftExpression()
    {
        return _left;
    }

    public void setLeftExpression(ExpressionInterface left)
    {
        // The old bound must still be in the field when listening moves, so the assignment comes
        // after this call.
        moveListeningTo(_left, left);
        _left = left;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** The upper bound. */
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

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        // After the superclass's references come the low bound and then the high bound, each only
        // when set.
        if (_left != null)
            intoList.add(_left);
        if (_right != null)
            intoList.add(_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Either bound missing makes the condition unusable, for example x BETWEEN 1 AND an unset
        // high bound.
        if (_left == null || _right == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        _left = (ExpressionInterface) replace(_left, oldObject, newObject);
        _right = (ExpressionInterface) replace(_right, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Between clone = (SimpleConditionalExpression_Between) super.clone();
        // Each bound goes through cloneReferencedExpression, replacing the references that
        // super.clone copied.
        clone._left = cloneReferencedExpression(_left);
        clone._right = cloneReferencedExpression(_right);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "BetweenExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Left is saved as Low and right as High. consumeRelatedObjects reads the same names back
        // into the same fields.
        writeRelatedObject(_left, thisElement, writingContext, "Low");
        writeRelatedObject(_right, thisElement, writingContext, "High");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _left = (ExpressionInterface) riHolder.consumeObject("Low");
        _right = (ExpressionInterface) riHolder.consumeObject("High");
    }
}
