/*
 * Turns text into a Double through the inherited parse, which reads the locale's number forms when
 * a locale is given and Java syntax otherwise; Number values pass straight through.
 */
package com.ralnoro.util.transforms;

import java.util.Locale;

/**
 * Reads a Double from text.
 */
public class StringToDoubleTransform extends StringToNumberTransform
{
    public StringToDoubleTransform()
    {
        super(null);
    }

    public StringToDoubleTransform(Locale locale)
    {
        super(locale);
    }

    public Object transform(Object value) throws TransformException
    {
        return Double.valueOf(parse(value));
    }
}
