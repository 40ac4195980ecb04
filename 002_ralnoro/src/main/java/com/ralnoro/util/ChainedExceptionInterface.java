package com.ralnoro.util;

/**
 * An exception that wraps the exception that caused it.
 */
public interface ChainedExceptionInterface
{
    /** The wrapped exception, or null. */
    Throwable getTargetException();
}
