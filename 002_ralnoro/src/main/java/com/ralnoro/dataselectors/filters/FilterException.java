package com.ralnoro.dataselectors.filters;

/**
 * Thrown when a filter is not valid.
 */
public class FilterException extends Exception
{
    public FilterException()
    {
        super();
    }

    public FilterException(String message)
    {
        super(message);
    }

    public FilterException(Exception cause)
    {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public FilterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
