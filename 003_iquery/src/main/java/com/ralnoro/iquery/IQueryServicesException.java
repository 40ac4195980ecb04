package com.ralnoro.iquery;

import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The base of the checked exceptions of the query services. The message may be a MessageFormatter,
 * formatted in the locale asked for; the reasons (of the business model) that caused the failure can be
 * attached.
 */
public class IQueryServicesException extends Exception
{
    private static final long serialVersionUID = 1L;

    private MessageFormatter _formatter;
    private List _reasons = new ArrayList();

    public IQueryServicesException(String message)
    {
        super(message);
    }

    public IQueryServicesException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IQueryServicesException(Throwable cause, String message)
    {
        super(message != null ? message : cause == null ? null : cause.getLocalizedMessage(), cause);
    }

    public IQueryServicesException(MessageFormatter message)
    {
        super(message == null ? null : message.getKey());
        _formatter = message;
    }

    public IQueryServicesException(MessageFormatter message, Throwable cause)
    {
        super(message == null ? null : message.getKey(), cause);
        _formatter = message;
    }

    public String getMessage()
    {
        return _formatter != null ? _formatter.getMessage(Locale.ROOT) : super.getMessage();
    }

    public String getLocalizedMessage()
    {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale)
    {
        return _formatter != null ? _formatter.getMessage(locale) : super.getMessage();
    }

    public void setReasons(List reasons)
    {
        _reasons = reasons == null ? new ArrayList() : new ArrayList(reasons);
    }
}
