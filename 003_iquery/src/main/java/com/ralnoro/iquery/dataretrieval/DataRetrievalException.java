/*
 * Signals that retrieving a query's data failed. Each constructor passes its arguments unchanged
 * to the IQueryServicesException constructor of the same shape. As a result, a MessageFormatter
 * message is formatted per locale, and with (cause, message) a null message falls back to the
 * cause's localized message.
 */
package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.util.impl.MessageFormatter;

/**
 * Retrieving the data of a query failed.
 */
public class DataRetrievalException extends IQueryServicesException
{
    private static final long serialVersionUID = 1L;

    public DataRetrievalException(String message)
    {
        super(message);
    }

    public DataRetrievalException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataRetrievalException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public DataRetrievalException(MessageFormatter message)
    {
        super(message);
    }

    public DataRetrievalException(MessageFormatter message, Throwable cause)
    {
        super(message, cause);
    }
}
