/*
 * Holds the expression that a simple condition tests, plus two flags about comparing formatted
 * values. The expression is wired into the model's shared hooks: listening moves with the setter,
 * it is the one item reported downward and replaced, and the clone gets its own copy. A missing
 * expression makes the condition unusable. The flags are saved as attributes and the expression as
 * the related object WhatToCompare.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the simple relational conditions: what is compared, negation, and whether the
 * formatting-forced setting of the compared data item is overridden (compare formatted or
 * raw values).
 */
public abstract class AbstractSimpleConditionalExpression extends AbstractConditionalExpression
{
    private ExpressionInterface _whatToCompare;

    /**
     * When false, the compared item's own formatting-forced setting stands. Only when true does
     * _formattingForcedOverrideValue choose between formatted (true) and raw (false) values.
     */
    private boolean _formattingForcedOverridden;

    private boolean _formattingForcedOverrideValue;

    protected AbstractSimpleConditionalExpression()
    {
    }

    public ExpressionInterface getWhatToCompare()
    {
        return _whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare)
    {
        // moveListeningTo needs both the old and the new expression, so it must run before the
        // field is overwritten.
        moveListeningTo(_whatToCompare, whatToCompare);
        _whatToCompare = whatToCompare;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isFormattingForcedOverridden()
    {
        return _formattingForcedOverridden;
    }

    public void setFormattingForcedOverridden(boolean overridden)
    {
        _formattingForcedOverridden = overridden;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    /** When overridden: true compares formatted values, false raw values. */
    public boolean getFormattingForcedOverrideValue()
    {
        return _formattingForcedOverrideValue;
    }

    public void setFormattingForcedOverrideValue(boolean value)
    {
        _formattingForcedOverrideValue = value;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_whatToCompare != null)
            intoList.add(_whatToCompare);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // A null expression adds the shared null-subexpression reason after the reasons from the
        // base class.
        if (_whatToCompare == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        _whatToCompare = (ExpressionInterface) replace(_whatToCompare, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        AbstractSimpleConditionalExpression clone = (AbstractSimpleConditionalExpression) super.clone();
        // cloneReferencedExpression gives the clone its own compared expression instead of sharing
        // the original's.
        clone._whatToCompare = cloneReferencedExpression(_whatToCompare);
        return clone;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        // Both flags are written with false as their default, matching the false defaults that
        // consumeAttributes uses when the attributes are absent.
        setBooleanAttr(thisElement, "formattingForcedOverridden", _formattingForcedOverridden, false);
        setBooleanAttr(thisElement, "formattingForcedOverrideValue", _formattingForcedOverrideValue, false);
        writeRelatedObject(_whatToCompare, thisElement, writingContext, "WhatToCompare");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        _formattingForcedOverridden = attrsProvider.consumeBooleanAttr("formattingForcedOverridden", false);
        _formattingForcedOverrideValue = attrsProvider.consumeBooleanAttr("formattingForcedOverrideValue", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Read from the related object written under WhatToCompare.
        _whatToCompare = (ExpressionInterface) riHolder.consumeObject("WhatToCompare");
    }
}
