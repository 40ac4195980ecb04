package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.CascadeRuleItem;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt of a cascade with the prompt values it is asked in.
 */
public class CascadeRuleItemImpl implements CascadeRuleItem
{
    private final PromptDefinitionInterface _prompt;

    public CascadeRuleItemImpl(PromptDefinitionInterface prompt, PromptValuesInterface values)
    {
        _prompt = prompt;
    }

    public PromptDefinitionInterface getPrompt()
    {
        return _prompt;
    }

    public String toString()
    {
        return String.valueOf(_prompt);
    }
}
