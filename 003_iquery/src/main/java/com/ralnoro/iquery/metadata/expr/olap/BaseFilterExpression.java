/*
 * Holds the one expression that an OLAP filter condition tests, with the bookkeeping a subclass
 * inherits around it. Setting or replacing that expression keeps change listening on the current
 * object. Setting it also fires a definition-changed event. Reference gathering, usability checks,
 * cloning and both save formats all go through the same field. DataBasedFilterExpression extends
 * each hook by calling super first, so WhatToCompare is written and consumed before its own
 * related objects.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.impl.ReadingContext;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.expr.AbstractConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The base of the OLAP filter conditions: a condition on the members of what is compared
 * (a dimension or hierarchy data item), possibly negated.
 */
public abstract class BaseFilterExpression extends AbstractConditionalExpression
{
    /**
     * May be null. In that case the usability check reports a null subexpression and reference
     * gathering skips it.
     */
    private ExpressionInterface _whatToCompare;

    /** Set when the filter's strings depend on an expression whose resources are being replaced. */
    private transient boolean _toLookBackReplace;

    protected BaseFilterExpression()
    {
    }

    /** What is filtered: a data item of a dimension or hierarchy. */
    public ExpressionInterface getWhatToCompare()
    {
        return _whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare)
    {
        // Listening moves from the old expression to the new one before the field is overwritten,
        // because that step needs the old reference.
        moveListeningTo(_whatToCompare, whatToCompare);
        _whatToCompare = whatToCompare;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean getToLookBackReplace()
    {
        return _toLookBackReplace;
    }

    public void setToLookBackReplace(boolean lookBack)
    {
        _toLookBackReplace = lookBack;
    }

    /** True when the prompt can give one OLAP member: one value of character type. */
    public static boolean isValidOlapMemberPrompt(Prompt prompt)
    {
        // A null prompt gives false instead of throwing an exception.
        return prompt != null && prompt.getSelectionType() == Prompt.SELECTION_SINGLE
            && prompt.getExpressionType() == TYPE_CHARACTER;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        if (_whatToCompare != null)
            intoList.add(_whatToCompare);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        if (_whatToCompare == null)
            addReasonReferencesNullSubexpression(reasons);
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        // The old reference is kept so that listening moves only when replace returned a different
        // object by identity, not on every call.
        Object old = _whatToCompare;
        _whatToCompare = (ExpressionInterface) replace(_whatToCompare, oldObject, newObject);
        if (old != _whatToCompare)
            moveListeningTo(old, _whatToCompare);
    }

    public Object clone() throws CloneNotSupportedException
    {
        BaseFilterExpression clone = (BaseFilterExpression) super.clone();
        clone._whatToCompare = cloneReferencedExpression(_whatToCompare);
        // The flag belongs to one replacement pass of the original, so a copy starts with it
        // cleared.
        clone._toLookBackReplace = false;
        return clone;
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        writeRelatedObject(_whatToCompare, thisElement, writingContext, "WhatToCompare");
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        _whatToCompare = (ExpressionInterface) riHolder.consumeObject("WhatToCompare");
    }

    protected void readDefinitionV1(Element thisElement, ReadingContext readingContext) throws MetadataException
    {
        super.readDefinitionV1(thisElement, readingContext);
        readNegatedV1(thisElement);
        // Reading the old format keeps only the first item under WhatToCompare. An empty list
        // leaves the field null.
        List what = v1_readItemListUnderSubelement(thisElement, readingContext, "WhatToCompare", VALID_TYPES_ANY_EXPRESSION);
        _whatToCompare = what.isEmpty() ? null : (ExpressionInterface) what.get(0);
    }
}
