package com.ralnoro.iquery.impl;

/**
 * The settings of the query services, read from the system properties (e.g. -DSAS.IQ.QueryDelaySeconds=2).
 */
public final class IQSystemProperties
{
    private IQSystemProperties()
    {
    }

    public static String getProperty(String name, String defaultValue)
    {
        String value = System.getProperty(name);
        return value == null ? defaultValue : value.trim();
    }

    /** The property as an int, or the default when it is not set or not a number. */
    public static int getIntProperty(String name, int defaultValue)
    {
        String value = System.getProperty(name);
        if (value == null)
            return defaultValue;
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /** True when the property is set to true, yes or 1. */
    public static boolean isBooleanPropertyEnabled(String name)
    {
        String value = System.getProperty(name);
        if (value == null)
            return false;
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
    }
}
