package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Why an object of the model cannot be used: the object, a category and a code, and the
 * message (a key of the bundle, or a plain text) with its arguments.
 */
public class Reason
{
    /** A problem in the definition of the object itself. */
    public static final int CATEGORY_DEFINITION = 2;

    /** A problem with a physical resource (missing, duplicated). */
    public static final int CATEGORY_RESOURCE = 6;

    /** A problem with a prompt. */
    public static final int CATEGORY_PROMPT = 8;

    /**
     * The object the reason is about. A BusinessModelResource or BusinessModel names itself by its
     * identity string; anything else by String.valueOf.
     */
    private final Object _source;

    private final String _messageKey;

    private final Object[] _args;

    public Reason(Object source, int category, int code, String messageKey, Object[] args)
    {
        _source = source;
        _messageKey = messageKey;
        // Copied, so later changes to the caller's array do not change the message; null becomes
        // no arguments.
        _args = args == null ? new Object[0] : args.clone();
    }

    public String getReasonString()
    {
        // The message in the JVM's default locale.
        return getReasonString(Locale.getDefault());
    }

    public String getReasonString(Locale locale)
    {
        return IQMetadataResourceBundle.getMessageString(_messageKey, _args, locale);
    }

    /** The message naming the object: "object: reason". */
    public String getReasonStringWithIdentity(Locale locale)
    {
        // A null source prints as "null".
        String who = _source instanceof BusinessModelResource ? ((BusinessModelResource) _source).getIdentityString()
            : _source instanceof BusinessModel ? ((BusinessModel) _source).getIdentityString() : String.valueOf(_source);
        return who + ": " + getReasonString(locale);
    }

    /**
     * A message listing the reasons, one a line, after the header (when there is one); with
     * includeIdentity each reason names its object.
     */
    public static MessageFormatter getMessageFormatter(MessageFormatter header, List reasons, boolean includeIdentity)
    {
        StringBuilder text = new StringBuilder();
        // The header, like the reasons, is rendered in the default locale.
        if (header != null)
            text.append(header.getMessage(Locale.getDefault()));
        if (reasons != null)
        {
            for (Iterator it = reasons.iterator(); it.hasNext();)
            {
                Reason r = (Reason) it.next();
                // Every reason after the first piece of text starts a new line; with no header the
                // first reason has no leading newline.
                if (text.length() > 0)
                    text.append('\n');
                text.append(includeIdentity ? r.getReasonStringWithIdentity(Locale.getDefault()) : r.getReasonString());
            }
        }
        // The combined text is already rendered, so the formatter's locale no longer changes it.
        return IQMetadataResourceBundle.newTextFormatter(text.toString());
    }

    public String toString()
    {
        return getReasonString();
    }
}
