package com.ralnoro.util.validators;

import com.ralnoro.text.Message;

import java.awt.Component;

/**
 * Checks values, e.g. the text typed in an editor. After a check that fails,
 * the message and the code tell what was wrong.
 */
public interface ValidationInterface
{
    /**
     * @param component the component that holds the value, or null
     * @return true when the value is valid
     */
    boolean validateValue(Component component, Object value);

    /** What was wrong with the last value checked; null after a valid one. */
    Message getValidationMessage();

    /** The code of the kind of error of the last value checked; null after a valid one. */
    String getValidationMessageCode();
}
