/*
 * Models a condition with two operands: the operand held by the base class, and a second
 * subexpression in _whatToContain. Each override first calls the superclass version and then
 * handles _whatToContain, so the base's data always comes before this operand in reference lists,
 * unusability reasons, replacement, cloning, XML writing and reading. The subexpression is written
 * and read back as a related object under the key "WhatToContain", so writeDefinition and
 * consumeRelatedObjects must use the same key.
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
 * whatToCompare [NOT] CONTAINS whatToContain (a character search).
 */
public class SimpleConditionalExpression_Contains extends AbstractSimpleConditionalExpression
{
    /**
     * The second operand; it may be null while the expression is being built, which
     * accumulateReasonsItemItselfIsUnusable reports.
     */
    private ExpressionInterface _whatToContain;

    public SimpleConditionalExpression_Contains()
    {
    }

    public ExpressionInterface getWhatToContain()
    {
        return _whatToContain;
    }

    public void setWhatToContain(ExpressionInterface whatToContain)
    {
        // The listening hand-over runs before the field is overwritten because it needs the old
        // operand; the change event fires only once the new one is in place.
        moveListeningTo(_whatToContain, whatToContain);
        _whatToContain = whatToContain;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        // A null operand is skipped, so the list never gets a null entry from this class.
        if (_whatToContain != null)
            intoList.add(_whatToContain);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // A missing operand becomes a reason in the list rather than an exception, so callers can
        // collect every problem at once.
        if (_whatToContain == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        super.replaceDirectReferences(oldObject, newObject);
        // replace compares by identity: if _whatToContain is the very instance oldObject it
        // becomes newObject, otherwise it stays unchanged, even when it is equal() to oldObject.
        _whatToContain = (ExpressionInterface) replace(_whatToContain, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        SimpleConditionalExpression_Contains clone = (SimpleConditionalExpression_Contains) super.clone();
        // The copy's operand is replaced with the result of cloneReferencedExpression, not left as
        // whatever super.clone put there.
        clone._whatToContain = cloneReferencedExpression(_whatToContain);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "ContainsExpr";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(_whatToContain, thisElement, writingContext, "WhatToContain");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _whatToContain = (ExpressionInterface) riHolder.consumeObject("WhatToContain");
    }
}
