package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the business query model (bundle com.ralnoro.iquery.metadata.Resources).
 * A key that the bundle lacks is returned as it is, so that a message never gets lost.
 */
public final class IQMetadataResourceBundle
{
    private static final String BUNDLE = "com.ralnoro.iquery.metadata.Resources";

    private IQMetadataResourceBundle()
    {
    }

    public static String getStringResource(String key)
    {
        return getStringResource(key, Locale.getDefault());
    }

    public static String getStringResource(String key, Locale locale)
    {
        if (key == null)
            return null;
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale);
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    public static String getMessageString(String key, Object[] args)
    {
        return getMessageString(key, args, Locale.getDefault());
    }

    public static String getMessageString(String key, Object[] args, Locale locale)
    {
        String pattern = getStringResource(key, locale);
        if (args == null || args.length == 0)
            return pattern;
        try
        {
            MessageFormat format = new MessageFormat(pattern.replace("'", "''"), locale == null ? Locale.getDefault() : locale);
            return format.format(args);
        }
        catch (IllegalArgumentException e)
        {
            StringBuilder text = new StringBuilder(pattern);
            for (int i = 0; i < args.length; i++)
                text.append(' ').append(args[i]);
            return text.toString();
        }
    }

    public static MessageFormatter getMessageFormatter(String key)
    {
        return getMessageFormatter(key, null);
    }

    /** A formatter of the message of the key (localized when the message is asked). */
    public static MessageFormatter getMessageFormatter(String key, Object[] args)
    {
        return new MessageFormatter(BUNDLE, key, args);
    }

    /** A formatter giving the text as it is. */
    public static MessageFormatter newTextFormatter(String text)
    {
        return new MessageFormatter(text, null);
    }
}
