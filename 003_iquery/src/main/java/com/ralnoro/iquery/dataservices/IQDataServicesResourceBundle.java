package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.util.RBBase;

import java.util.Locale;

/**
 * The messages of the query services: the bundle com.ralnoro.iquery.dataservices.Resources.
 */
public final class IQDataServicesResourceBundle extends RBBase
{
    public static final String BUNDLE_NAME = "com.ralnoro.iquery.dataservices.Resources";

    private static final IQDataServicesResourceBundle s_rb = new IQDataServicesResourceBundle();

    private IQDataServicesResourceBundle()
    {
        super("Resources");
    }

    /** The text of the key (the key itself when the bundle lacks it). */
    public static String getStringResource(String key)
    {
        return s_rb._getStringResource(key);
    }

    /** A message of the key, formatted when it is asked for. */
    public static MessageFormatter getMessageFormatter(String key)
    {
        return new MessageFormatter(BUNDLE_NAME, key, null);
    }

    public static MessageFormatter getMessageFormatter(String key, Object[] args)
    {
        return new MessageFormatter(BUNDLE_NAME, key, args);
    }

    /** The message of the key with the arguments, in the default locale. */
    public static String getMessageString(String key, Object[] args)
    {
        return getMessageFormatter(key, args).getMessage(Locale.getDefault());
    }
}
