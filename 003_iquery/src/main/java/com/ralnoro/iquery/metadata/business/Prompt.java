package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

/**
 * A prompt used in an expression: its value is asked when the query runs.
 */
public interface Prompt extends BusinessModelResource, ExpressionInterface
{
    int SELECTION_SINGLE = 0;

    int SELECTION_MULTIPLE = 1;

    int SELECTION_RANGE = 2;

    PromptDefinitionInterface getPromptDefinition();

    /** One of the SELECTION_ constants: one value, a list of values, or a range. */
    int getSelectionType();
}
