package com.ralnoro.iquery.metadata.business;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt taking part in a cascade, with the prompt values it is asked in.
 */
public interface CascadeRuleItem
{
    PromptDefinitionInterface getPrompt();
}
