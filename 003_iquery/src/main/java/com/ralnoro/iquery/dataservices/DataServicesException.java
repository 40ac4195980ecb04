package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.util.impl.MessageFormatter;

/**
 * A failure of the data services (IQDataServices): an item that cannot be verified, members that cannot
 * be read, values of the wrong type. A code tells warnings (negative) from errors (0).
 */
public class DataServicesException extends IQueryServicesException
{
    /**
     * Bump this when the serialized form of the fields changes.
     */
    private static final long serialVersionUID = 1L;

    /** The error of the default code. */
    public static final int ERROR = 0;
    /** A warning: the data source is missing. */
    public static final int WARNING_NO_DATA_SOURCE = -1;
    /** A warning: the type of the result may not match the type of the item. */
    public static final int WARNING_TYPE_MISMATCH = -2;

    /** The code of this exception: negative for a warning, ERROR otherwise. */
    private int code = ERROR;

    /**
     * Constructors without a code leave the code at ERROR.
     */
    public DataServicesException(String message)
    {
        super(message);
    }

    public DataServicesException(String message, int code)
    {
        super(message);
        // Any int is kept as given; only this constructor sets a code other than ERROR.
        this.code = code;
    }

    /** Returns the code of this exception: negative for a warning, ERROR otherwise. */
    public int getCode()
    {
        return code;
    }

    public DataServicesException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Cause first, message second: the argument order tells this form from the (message, cause)
     * one.
     */
    public DataServicesException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public DataServicesException(MessageFormatter message)
    {
        super(message);
    }

    public DataServicesException(MessageFormatter message, Throwable cause)
    {
        super(message, cause);
    }
}
