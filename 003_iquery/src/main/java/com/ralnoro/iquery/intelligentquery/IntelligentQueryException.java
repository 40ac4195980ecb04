/*
 * Reports a query that could not be prepared or run, with the same five message and cause
 * constructors as the other exceptions here.
 */
package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.util.impl.MessageFormatter;

/**
 * A query could not be prepared or run.
 */
public class IntelligentQueryException extends DataRetrievalException
{
    private static final long serialVersionUID = 1L;

    public IntelligentQueryException(String message)
    {
        super(message);
    }

    public IntelligentQueryException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * The cause comes first here, which keeps this overload apart from the one taking message then
     * cause.
     */
    public IntelligentQueryException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public IntelligentQueryException(MessageFormatter message)
    {
        super(message);
    }

    public IntelligentQueryException(MessageFormatter message, Throwable cause)
    {
        super(message, cause);
    }
}
