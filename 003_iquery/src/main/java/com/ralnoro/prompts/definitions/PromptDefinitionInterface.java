package com.ralnoro.prompts.definitions;

import java.util.Locale;
import java.util.Map;

/**
 * Describes a prompt: what it is called, what type of value it takes.
 */
public interface PromptDefinitionInterface {

    /** The identifier, unique within a prompt group. */
    String getPromptID();

    /** The name, used as the parameter name (e.g. of a stored process). */
    String getPromptName();

    String getPromptLabel(Locale locale);

    String getPromptDescription(Locale locale);

    PromptDataType getPromptDataType();

    /** Free-form settings of the prompt (e.g. "promptValueUpperCased"). */
    Map getUserInfo();
}
