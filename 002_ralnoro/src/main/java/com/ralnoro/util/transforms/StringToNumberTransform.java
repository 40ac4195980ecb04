package com.ralnoro.util.transforms;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Reads a number from text: in the forms of the locale when one is given,
 * else as Java writes numbers. The whole text must be the number.
 */
abstract class StringToNumberTransform implements TransformInterface
{
    private final Locale m_locale;

    StringToNumberTransform(Locale locale)
    {
        m_locale = locale;
    }

    protected double parse(Object value) throws TransformException
    {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value == null)
            throw new TransformException("No number to read");
        String s = value.toString().trim();
        if (s.startsWith("+"))
            s = s.substring(1);
        if (m_locale == null)
        {
            try
            {
                return Double.parseDouble(s);
            }
            catch (NumberFormatException e)
            {
                throw new TransformException("Not a number: " + value, e);
            }
        }
        ParsePosition pos = new ParsePosition(0);
        Number n = NumberFormat.getInstance(m_locale).parse(s, pos);
        if (n == null || pos.getIndex() != s.length())
            throw new TransformException("Not a number: " + value);
        return n.doubleValue();
    }
}
