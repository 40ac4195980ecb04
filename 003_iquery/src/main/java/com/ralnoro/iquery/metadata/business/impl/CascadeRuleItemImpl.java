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

    private final PromptValuesInterface m_values;

    public CascadeRuleItemImpl(PromptDefinitionInterface prompt, PromptValuesInterface values)
    {
        m_prompt = prompt;
        m_values = values;
    }

    public PromptDefinitionInterface getPrompt()
    {
        return m_prompt;
    }

    public PromptValuesInterface getPromptValues()
    {
        return m_values;
    }

    /** True when the item is for the prompt (the prompt values are not compared). */
    public boolean isFor(PromptDefinitionInterface prompt)
    {
        return m_prompt == prompt || (m_prompt != null && m_prompt.equals(prompt));
    }

    public String toString()
    {
        return String.valueOf(m_prompt);
    }
}
