package com.ralnoro.iquery.execution2;

import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.util.impl.MessageFormatter;

/**
 * Running a query's instructions on a server failed.
 */
public class ExecutionException extends IQueryServicesException
{
    private static final long serialVersionUID = 1L;

    public ExecutionException(String message)
    {
        super(message);
    }

    public ExecutionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ExecutionException(Throwable cause, String message)
    {
        super(cause, message);
    }

    public ExecutionException(MessageFormatter message)
    {
        super(message);
    }

    public ExecutionException(MessageFormatter message, Throwable cause)
    {
        super(message, cause);
    }

    private String _sasLog;
    private String _errors;

    /** The SAS log of the failed run, or null. */
    public String getSASLog()
    {
        return _sasLog;
    }

    public void setSASLog(String log)
    {
        _sasLog = log;
    }

    /** The error lines found in the log, or null. */
    public String getErrors()
    {
        return _errors;
    }

    public void setErrors(String errors)
    {
        _errors = errors;
    }
}
