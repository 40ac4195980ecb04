/*
 * Wraps a prompt definition as a business-model item with a fixed expression type, taking its
 * label from the prompt's name. Its selection type is always single, and it reports itself
 * unusable when no definition is set.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.Prompt;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.List;

/**
 * A prompt of a business model: a prompt definition used as an expression of a given type,
 * asking for one value, several, or a range.
 */
public class PromptImpl extends AbstractModelItem implements Prompt
{
    /**
     * Transient, so Java serialization does not carry the definition; an item restored that way
     * has a null definition and reports reason 220.
     */
    private transient PromptDefinitionInterface _definition;

    private int _expressionType;

    public PromptImpl()
    {
    }

    public PromptImpl(BusinessModel model, PromptDefinitionInterface definition, int expressionType)
    {
        setBusinessModel(model);
        _definition = definition;
        _expressionType = expressionType;
        // The label is taken from the definition only when one is given; otherwise it stays at its
        // inherited value.
        if (definition != null)
            setLabel(definition.getPromptName());
    }

    public PromptDefinitionInterface getPromptDefinition()
    {
        return _definition;
    }

    public int getExpressionType()
    {
        return _expressionType;
    }

    public int getSelectionType()
    {
        // Always single selection, whatever the definition says.
        return SELECTION_SINGLE;
    }

    protected void accumulateReasonsItemItselfIsUnusable(List reasons)
    {
        super.accumulateReasonsItemItselfIsUnusable(reasons);
        // Added after the inherited reasons, so a prompt with no definition lists its own reason
        // last.
        if (_definition == null)
            reasons.add(new Reason(this, Reason.CATEGORY_PROMPT, 220, "Prompt.NoDefinition.fmt.txt", new Object[] { getLabel() }));
    }

    protected String getDefinitionElementName()
    {
        return "Prompt";
    }
}
