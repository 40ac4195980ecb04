package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.util.Locale;

/**
 * Thrown when the business or physical metadata cannot be read, written or used.
 * The message comes from a plain text or from a (possibly localized) MessageFormatter.
 */
public class MetadataException extends Exception
{
    private static final long serialVersionUID = 1L;

    private transient MessageFormatter m_formatter;

    private Reason m_reason;

    public MetadataException(String message)
    {
        super(message);
    }

    public MetadataException(MessageFormatter formatter)
    {
        super(formatter == null ? null : formatter.toString());
        m_formatter = formatter;
    }

    public MetadataException(MessageFormatter formatter, Throwable cause)
    {
        super(formatter == null ? (cause == null ? null : cause.getMessage()) : formatter.toString(), cause);
        m_formatter = formatter;
    }

    public MetadataException(Throwable cause, String message)
    {
        super(message, cause);
    }

    public MessageFormatter getMessageFormatter()
    {
        return m_formatter;
    }

    public String getLocalizedMessage()
    {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale)
    {
        if (m_formatter != null)
            return m_formatter.getMessage(locale);
        return getMessage();
    }

    public Reason getReason()
    {
        return m_reason;
    }

    public void setReason(Reason reason)
    {
        m_reason = reason;
    }
}
