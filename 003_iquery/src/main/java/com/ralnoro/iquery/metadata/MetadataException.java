/*
 * Reports metadata that cannot be read, written or used, and can carry a Reason set after
 * construction.
 */
package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.util.impl.MessageFormatter;

/**
 * Thrown when the business or physical metadata cannot be read, written or used.
 */
public class MetadataException extends IQueryServicesException
{
    private static final long serialVersionUID = 1L;

    private Reason _reason;

    public MetadataException(String message)
    {
        super(message);
    }

    public MetadataException(MessageFormatter formatter)
    {
        super(formatter);
    }

    public MetadataException(MessageFormatter formatter, Throwable cause)
    {
        super(formatter, cause);
    }

    /**
     * The cause comes first here; the other constructors take a message or formatter first.
     */
    public MetadataException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public void setReason(Reason reason)
    {
        _reason = reason;
    }
}
