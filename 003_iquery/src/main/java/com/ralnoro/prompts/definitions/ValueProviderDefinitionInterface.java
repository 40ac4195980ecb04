package com.ralnoro.prompts.definitions;

import com.ralnoro.storage.valueprovider.ValueProviderInterface;

/**
 * A prompt whose values are chosen from a value provider.
 */
public interface ValueProviderDefinitionInterface extends PromptDefinitionInterface {

    /** The provider of the values to choose from, or null when any value may be typed. */
    ValueProviderInterface getValueProvider();
}
