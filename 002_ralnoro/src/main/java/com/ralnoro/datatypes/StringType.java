/*
 * Treats values as text: strings pass through coerceValue unchanged and other values go to the
 * base class coercion. Parsing returns the text itself, and converting and formatting both use
 * toString.
 */
package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * Text values.
 */
public class StringType extends BaseDataType
{
    public static final StringType DEFAULT_INSTANCE = new StringType();

    public Object coerceValue(Object value, Locale locale)
    {
        // text is kept as it is, blanks included
        if (value instanceof String)
            return value;
        return super.coerceValue(value, locale);
    }

    protected Object parse(String text, Locale locale)
    {
        return text;
    }

    protected Object convert(Object value, Locale locale)
    {
        return value.toString();
    }

    protected String format(Object value, Locale locale)
    {
        return value.toString();
    }
}
