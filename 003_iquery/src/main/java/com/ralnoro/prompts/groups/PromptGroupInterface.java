package com.ralnoro.prompts.groups;

import java.util.List;
import java.util.Locale;

/**
 * A group of prompts, possibly holding other groups.
 */
public interface PromptGroupInterface {

    /** The prompt definitions of the group; with <code>recursive</code> also those of its subgroups. */
    List getPromptDefinitions(boolean recursive);

    String getPromptGroupLabel(Locale locale);

    String getPromptGroupDescription(Locale locale);
}
