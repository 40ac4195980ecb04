package com.ralnoro.iquery.impl;

import com.ralnoro.iquery.util.impl.TextValues;

/**
 * The settings of the query services, read from the system properties (e.g. -DSAS.IQ.QueryDelaySeconds=2).
 */
public final class IQSystemProperties
{
    private IQSystemProperties()
    {
    }

    /** The property as an int, or the default when it is not set or not a number. */
    public static int getIntProperty(String name, int defaultValue)
    {
        return TextValues.toInt(System.getProperty(name), defaultValue);
    }

    /** True when the property is set to true, yes or 1. */
    public static boolean isBooleanPropertyEnabled(String name)
    {
        String value = System.getProperty(name);
        return TextValues.toBoolean(value == null ? null : value.trim(), false);
    }
}
