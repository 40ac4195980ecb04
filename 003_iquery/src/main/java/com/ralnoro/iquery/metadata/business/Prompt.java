package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt used in an expression: its value is asked when the query runs.
 */
public interface Prompt extends BusinessModelResource, ExpressionInterface
{
    PromptDefinitionInterface getPromptDefinition();
}
