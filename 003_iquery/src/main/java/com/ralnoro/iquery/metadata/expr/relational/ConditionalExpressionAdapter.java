/*
 * Wraps one expression so it can be used where a condition is expected. The wrapped expression is
 * the only item the class reports, replaces and clones. Changing it moves listening and fires a
 * definition change, and a missing one makes the condition unusable. It is saved as the related
 * object Expression and read back under the same key.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Makes any boolean expression (a calculation, a text condition) a condition, possibly
 * negated: [NOT] (expression).
 */
public class ConditionalExpressionAdapter extends AbstractConditionalExpression
{
    private ExpressionInterface _expression;

    public ConditionalExpressionAdapter()
    {
    }

    public ExpressionInterface getExpression()
    {
        return _expression;
    }

    public void setExpression(ExpressionInterface expression)
    {
        // Runs before the field changes because it needs the old expression as well as the new
        // one.
        moveListeningTo(_expression, expression);
        _expression = expression;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_expression != null)
            intoList.add(_expression);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // The base class reasons are gathered first; a null wrapped expression then adds the
        // shared null-subexpression reason.
        if (_expression == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _expression = (ExpressionInterface) replace(_expression, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        ConditionalExpressionAdapter clone = (ConditionalExpressionAdapter) super.clone();
        // Gives the clone its own copy of the wrapped expression through
        // cloneReferencedExpression.
        clone._expression = cloneReferencedExpression(_expression);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "ConditionalExpressionAdapter";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(_expression, thisElement, writingContext, "Expression");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _expression = (ExpressionInterface) riHolder.consumeObject("Expression");
    }
}
