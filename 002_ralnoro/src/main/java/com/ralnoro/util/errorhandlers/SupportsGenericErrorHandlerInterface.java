package com.ralnoro.util.errorhandlers;

/**
 * An object that reports its errors through a settable error handler.
 */
public interface SupportsGenericErrorHandlerInterface
{
    GenericErrorHandlerInterface getGenericErrorHandler();

    void setGenericErrorHandler(GenericErrorHandlerInterface errorHandler);
}
