package com.ralnoro.iquery.util.impl;

/**
 * Reads the values that definitions and settings hold as text: booleans and numbers.
 */
public final class TextValues
{
    private TextValues()
    {
    }

    /** True for true, yes (in any case) or 1; the default when there is no text. */
    public static boolean toBoolean(String text, boolean defaultValue)
    {
        if (text == null)
            return defaultValue;
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "yes".equalsIgnoreCase(text);
    }

    /** The number written in the text, or the default when there is no text or it is not a number. */
    public static int toInt(String text, int defaultValue)
    {
        if (text == null)
            return defaultValue;
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static double toDouble(String text, double defaultValue)
    {
        if (text == null)
            return defaultValue;
        try
        {
            return Double.parseDouble(text.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
