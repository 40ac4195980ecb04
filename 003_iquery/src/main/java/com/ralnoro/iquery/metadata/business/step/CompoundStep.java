/*
 * Combines child steps into one step: the condition type joins them and the negated flag inverts
 * the whole. The steps list is the only referenced data, and it is passed to reference
 * accumulation, replacement and cloning. It is written as the "Steps" relation beside the
 * "condition" and "negated" attributes, and the consume methods read these back by the same names,
 * so renaming one side means renaming the other. An empty list makes the step unusable.
 */
package com.ralnoro.iquery.metadata.business.step;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.impl.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Steps combined: the members kept by all the steps (condition type AND) or by any of them
 * (OR), possibly negated.
 */
public class CompoundStep extends AbstractModelItem implements StepInterface
{
    public static final String AND = "AND";

    public static final String OR = "OR";

    private List _steps = new ArrayList();

    private String _conditionType = AND;

    private boolean _negated;

    public CompoundStep()
    {
    }

    public void addStep(StepInterface step)
    {
        // A null step is ignored rather than stored, so addStep never puts a null entry in the
        // list.
        if (step == null)
            return;
        _steps.add(step);
        moveListeningTo(null, step);
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public List getSteps()
    {
        // Returns a copy, so adding to or removing from it leaves the step unchanged; use addStep
        // to add.
        return new ArrayList(_steps);
    }

    /** AND or OR. */
    public String getConditionType()
    {
        return _conditionType;
    }

    public void setConditionType(String conditionType)
    {
        // The check ignores case and the stored value is upper-cased, so "or" is kept as OR; null
        // or any other word throws IllegalArgumentException with the value, or "null", as its
        // message.
        if (!AND.equalsIgnoreCase(conditionType) && !OR.equalsIgnoreCase(conditionType))
            throw new IllegalArgumentException(String.valueOf(conditionType));
        _conditionType = conditionType.toUpperCase();
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    public boolean isNegated()
    {
        return _negated;
    }

    public void setNegated(boolean negated)
    {
        _negated = negated;
        fireChangeEvent(EVENT_OBJECT_DEFINITION_CHANGED);
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_steps);
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Reason 120 when the step has no children; a condition type and a negation alone do not
        // make it usable.
        if (_steps.isEmpty())
            reasons.add(new Reason(this, Reason.CATEGORY_DEFINITION, 120, "CompoundStep.Empty.txt", new String[0]));
    }

    protected void replaceDirectReferences(Object oldObject, Object newObject)
    {
        replaceInList(_steps, oldObject, newObject);
    }

    public Object clone() throws CloneNotSupportedException
    {
        CompoundStep clone = (CompoundStep) super.clone();
        clone._steps = Utils.cloneExpressionList(_steps, false);
        return clone;
    }

    protected String getDefinitionElementName()
    {
        return "CompoundStep";
    }

    protected void writeDefinition(Element thisElement, WritingContext writingContext) throws MetadataException
    {
        super.writeDefinition(thisElement, writingContext);
        setAttr(thisElement, "condition", _conditionType);
        setBooleanAttr(thisElement, "negated", _negated, false);
        writeRelatedObjects(_steps, thisElement, writingContext, "Steps");
    }

    public void consumeAttributes(AttributesProvider attrsProvider) throws SAXException
    {
        super.consumeAttributes(attrsProvider);
        String condition = attrsProvider.consumeAttr("condition");
        // Only the exact text "OR" reads as OR; a missing attribute or any other text, "or"
        // included, gives AND. setConditionType stores upper-case values, so they read back
        // unchanged.
        _conditionType = OR.equals(condition) ? OR : AND;
        _negated = attrsProvider.consumeBooleanAttr("negated", false);
    }

    public void consumeRelatedObjects(RelatedObjectListsHolder riHolder) throws SAXException
    {
        super.consumeRelatedObjects(riHolder);
        // Replaces the list with the objects read under the "Steps" relation, the name
        // writeDefinition writes.
        _steps = riHolder.consumeObjects("Steps");
    }

    public String toString()
    {
        // Example: steps A and B, condition OR, negated gives "NOT (A OR B)"; with no steps it
        // gives "()".
        StringBuilder out = new StringBuilder(_negated ? "NOT (" : "(");
        for (int i = 0; i < _steps.size(); i++)
        {
            if (i > 0)
                out.append(' ').append(_conditionType).append(' ');
            out.append(_steps.get(i));
        }
        return out.append(')').toString();
    }
}
