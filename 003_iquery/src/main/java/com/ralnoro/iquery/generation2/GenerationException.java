package com.ralnoro.iquery.generation2;

import com.ralnoro.iquery.dataservices.DataServicesException;
import com.ralnoro.iquery.util.impl.MessageFormatter;

/**
 * The generation of a query's code (SQL, MDX) failed. It is a failure of the data services, which
 * generate code for the items they verify.
 */
public class GenerationException extends DataServicesException
{
    private static final long serialVersionUID = 1L;

    public GenerationException(String message)
    {
        super(message);
    }

    public GenerationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public GenerationException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public GenerationException(MessageFormatter message)
    {
        super(message);
    }

    public GenerationException(MessageFormatter message, Throwable cause)
    {
        super(message, cause);
    }
}
