package com.ralnoro.prompts;

/**
 * Signals that a prompt has no value (none was given and it has no default).
 */
public class PromptValueNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public PromptValueNotFoundException(String message) {
        super(message);
    }
}
