package com.ralnoro.util.errorhandlers;

import com.ralnoro.text.Message;

/**
 * Reports an error to the user or to wherever errors go.
 */
public interface GenericErrorHandlerInterface
{
    /**
     * @param source the object in which the error arose (often a component)
     * @param message what went wrong
     * @param messageCode a code for the kind of error, or null
     */
    void handleError(Object source, Message message, String messageCode);
}
