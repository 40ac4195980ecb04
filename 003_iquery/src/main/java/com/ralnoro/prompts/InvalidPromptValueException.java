package com.ralnoro.prompts;

/**
 * Signals a value that a prompt does not accept (wrong type, several values for a
 * single-value prompt, ...).
 */
public class InvalidPromptValueException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidPromptValueException(String message) {
        super(message);
    }

    public InvalidPromptValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
