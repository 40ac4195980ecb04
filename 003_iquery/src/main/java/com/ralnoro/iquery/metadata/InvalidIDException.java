package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.util.impl.MessageFormatter;

/**
 * Thrown when an ID names no object of the business model.
 */
public class InvalidIDException extends MetadataException
{
    private static final long serialVersionUID = 1L;

    public InvalidIDException(String id)
    {
        super(IQMetadataResourceBundle.getMessageString("InvalidIDException.fmt.txt", new Object[] { id }));
    }

    public InvalidIDException(String id, MessageFormatter formatter)
    {
        super(formatter);
    }
}
