package com.ralnoro.datatypes;

import com.ralnoro.MissingValues;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Floating point numbers (Double values).
 */
public class DoubleType extends BaseDataType
{
    /** Text must be a whole number; anything else is an error. */
    public static final DoubleType DEFAULT_INSTANCE = new DoubleType(false);

    /**
     * Reads the number at the start of the text and drops what follows it;
     * text that starts with no number is the missing value, not an error.
     */
    public static final DoubleType DEFAULT_INSTANCE_TRUNCATE_NO_ERROR = new DoubleType(true);

    private final boolean m_truncate;

    private DoubleType(boolean truncateNoError)
    {
        m_truncate = truncateNoError;
    }

    protected Object parse(String text, Locale locale)
    {
        NumberFormat nf = NumberFormat.getInstance(locale);
        ParsePosition pos = new ParsePosition(0);
        String s = text.startsWith("+") ? text.substring(1) : text;
        Number n = nf.parse(s, pos);
        if (n == null)
        {
            if (m_truncate)
                return MissingValues.Dot;
            throw new IllegalArgumentException("Not a number: " + text);
        }
        if (pos.getIndex() != s.length() && !m_truncate)
            throw new IllegalArgumentException("Not a number: " + text);
        return Double.valueOf(n.doubleValue());
    }

    protected Object convert(Object value, Locale locale)
    {
        if (!(value instanceof Number))
            throw new IllegalArgumentException("Not a number: " + value);
        return Double.valueOf(((Number) value).doubleValue());
    }

    protected String format(Object value, Locale locale)
    {
        NumberFormat nf = NumberFormat.getInstance(locale);
        nf.setMaximumFractionDigits(15);
        return nf.format(((Number) value).doubleValue());
    }
}
