package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.CascadeRuleItem;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt of a cascade with the prompt values it is asked in.
 */
public class CascadeRuleItemImpl implements CascadeRuleItem
{
    private final PromptDefinitionInterface m_prompt;

    public CascadeRuleItemImpl(PromptDefinitionInterface prompt, PromptValuesInterface values)
    {
        m_prompt = prompt;
    }

    public PromptDefinitionInterface getPrompt()
    {
        return m_prompt;
    }

    public String toString()
    {
        return String.valueOf(m_prompt);
    }
}
