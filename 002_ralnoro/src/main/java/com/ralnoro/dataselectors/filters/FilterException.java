package com.ralnoro.dataselectors.filters;

/**
 * Thrown when a filter is not valid.
 */
public class FilterException extends Exception
{
    public FilterException(Exception cause)
    {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
