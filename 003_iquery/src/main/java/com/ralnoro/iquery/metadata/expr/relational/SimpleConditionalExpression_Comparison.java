/*
 * Models a binary comparison: the left operand is the base class's value to compare, and this
 * class adds a right operand and an operator. Each setter changes state and then fires a
 * definition-changed event. Reference gathering, unusability checks, reference replacement,
 * cloning and the XML write and read each call the base version first and then handle the right
 * operand or the operator.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * left operator right, e.g. &lt;&lt;Region&gt;&gt; = 'East'.
 */
public class SimpleConditionalExpression_Comparison extends AbstractSimpleConditionalExpression
{
    /**
     * May be null; a null right operand is reported as an unusability reason, not thrown.
     */
    private ExpressionInterface _right;

    /**
     * Equality is the default for the no-argument constructor; the three-argument constructor may
     * store null here, which makes the item unusable and leaves out the operator attribute on
     * write.
     */
    private ComparisonOperator _operator = ComparisonOperator.COMPARE_EQ;

    public SimpleConditionalExpression_Comparison()
    {
    }

    /**
     * Only the left side goes through a setter; operator and right are assigned directly, so
     * neither moveListeningTo nor a change event runs for them here.
     */
    public SimpleConditionalExpression_Comparison(ExpressionInterface left, ComparisonOperator operator, ExpressionInterface right)
    {
        setWhatToCompare(left);
        _operator = operator;
        _right = right;
    }

    public ExpressionInterface getLeftExpression()
    {
        return getWhatToCompare();
    }

    public void setLeftExpression(ExpressionInterface left)
    {
        setWhatToCompare(left);
    }

    public ExpressionInterface getRightExpression()
    {
        return _right;
    }

    public void setRightExpression(ExpressionInterface right)
    {
        // Runs before the assignment because it is given the old value still held in _right.
        moveListeningTo(_right, right);
        _right = right;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public ComparisonOperator getComparisonOperator()
    {
        return _operator;
    }

    public void setComparisonOperator(ComparisonOperator operator)
    {
        _operator = operator;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        // Skipping a null right operand keeps null entries out of the referenced-items list.
        if (_right != null)
            intoList.add(_right);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // The two checks are independent, so a null right operand and a null operator can each add
        // a reason in the same call.
        if (_right == null)
            addReasonReferencesNullSubexpression(reasons);
        if (_operator == null)
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 35, "SimpleConditionalExpression.NoOperator.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        // The result of replace is stored back because this field holds the reference itself.
        _right = (ExpressionInterface) replace(_right, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Comparison clone = (SimpleConditionalExpression_Comparison) super.clone();
        // Gives the clone a right operand obtained through cloneReferencedExpression instead of
        // the field value copied by super.clone; the operator is carried over as is.
        clone._right = cloneReferencedExpression(_right);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "ComparisonExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // With a null operator no operator attribute is written.
        if (_operator != null)
            setAttr(thisElement, "operator", _operator.getPersistentForm());
        // The role name "Right" must match the one read in consumeRelatedObjects.
        writeRelatedObject(_right, thisElement, writingContext, "Right");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        // Reads back the persistent form that writeDefinition wrote.
        _operator = ComparisonOperator.fromPersistentForm(attrsProvider.consumeAttr("operator"));
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _right = (ExpressionInterface) riHolder.consumeObject("Right");
    }
}
