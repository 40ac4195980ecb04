/*
 * Reads, converts and formats Integer values with the locale's integer number format. parse
 * accepts text only when all of it, after one leading plus sign is dropped, reads as a number. It
 * then passes the number through convert, which also checks values handed in directly.
 */
package com.ralnoro.datatypes;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Whole numbers (Integer values).
 */
public class IntegerType extends BaseDataType
{
    public static final IntegerType DEFAULT_INSTANCE = new IntegerType();

    protected Object parse(String text, Locale locale)
    {
        NumberFormat nf = NumberFormat.getIntegerInstance(locale);
        nf.setParseIntegerOnly(true);
        ParsePosition pos = new ParsePosition(0);
        String s = text.startsWith("+") ? text.substring(1) : text;
        Number n = nf.parse(s, pos);
        // A null result means the text starts with no number, and an index short of the length
        // means text is left over. So "12.5" stops at the dot, index 2 of 4, and fails instead of
        // reading 12.
        if (n == null || pos.getIndex() != s.length())
            throw new IllegalArgumentException("Not an integer: " + text);
        return convert(n, locale);
    }

    protected Object convert(Object value, Locale locale)
    {
        if (!(value instanceof Number))
            throw new IllegalArgumentException("Not an integer: " + value);
        double d = ((Number) value).doubleValue();
        // Whole values in int range pass: 3.0 gives 3, while 3.5 fails the rint test and
        // 2147483648 fails the range test.
        if (d != Math.rint(d) || d < Integer.MIN_VALUE || d > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Not an integer: " + value);
        return Integer.valueOf((int) d);
    }

    protected String format(Object value, Locale locale)
    {
        return NumberFormat.getIntegerInstance(locale).format(((Number) value).longValue());
    }
}
