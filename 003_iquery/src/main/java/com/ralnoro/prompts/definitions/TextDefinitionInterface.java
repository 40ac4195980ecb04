package com.ralnoro.prompts.definitions;

import java.util.List;

/**
 * A prompt for text values.
 */
public interface TextDefinitionInterface extends PromptDefinitionInterface {

    /** The transforms applied to a value before it is used: "UPPERCASE", "LOWERCASE", "TRIM". */
    List getValueTransforms();
}
