package com.ralnoro.iquery.metadata.business;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.Collection;

/**
 * The cascades of the prompts of a query.
 */
public interface CascadeRuleSet
{
    /** The CascadeRule objects. */
    Collection getRules();

    /** The rule whose item is the prompt (asked in the prompt values), or null. */
    CascadeRule getRuleBasedOn(PromptDefinitionInterface prompt, PromptValuesInterface promptValues);
}
