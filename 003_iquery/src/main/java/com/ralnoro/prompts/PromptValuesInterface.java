package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The values given to the prompts of a prompt group. Values missing here are looked up in the
 * delegates (other prompt values whose groups this one includes).
 */
public interface PromptValuesInterface {

    PromptGroupInterface getPromptGroup();

    /** The value of the prompt (a single object or a List), or its default. */
    Object getPromptValue(PromptDefinitionInterface definition) throws PromptValueNotFoundException;

    /** The value of the prompt as a list (one element for a single value). */
    List getPromptValueAsList(PromptDefinitionInterface definition) throws PromptValueNotFoundException;

    /** Sets the value of the prompt (null clears it); the value is checked against the prompt's type. */
    void setPromptValue(PromptDefinitionInterface definition, Object value) throws InvalidPromptValueException;

    /** The values of all prompts that have one, keyed by prompt name. */
    Map getPromptValues();

    /** Sets the values of the prompts named in the map (keys are prompt names); texts are read in the locale. */
    void setPromptValues(Map values, Locale locale) throws InvalidPromptValueException;

    void addPromptValuesDelegate(PromptValuesInterface delegate);

    List getPromptValuesDelegates();
}
