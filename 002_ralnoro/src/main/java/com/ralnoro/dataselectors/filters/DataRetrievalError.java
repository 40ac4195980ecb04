package com.ralnoro.dataselectors.filters;

/**
 * Thrown when the values of a filter item cannot be read.
 */
public class DataRetrievalError extends Exception
{
    public DataRetrievalError()
    {
        super();
    }

    public DataRetrievalError(String message)
    {
        super(message);
    }

    public DataRetrievalError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataRetrievalError(Throwable cause)
    {
        super(cause);
    }
}
