package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * A kind of value (integer, double, string, date, ...): turns text and other
 * objects into values of the type and values into text.
 */
public interface DataTypeInterface
{
    /**
     * Returns the value of this type that <code>value</code> stands for: text is
     * parsed in the locale, other objects are converted. Null stays null and a
     * missing or special value stays as it is.
     * @throws IllegalArgumentException when the value cannot be one of this type
     */
    Object coerceValue(Object value, Locale locale);

    /** The text that shows the value to a user. */
    String getDisplayString(Object value, Locale locale);

    /** The text of the value in a form coerceValue reads back. */
    String getValueAsString(Object value, Locale locale);
}
