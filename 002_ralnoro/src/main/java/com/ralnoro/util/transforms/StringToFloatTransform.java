/*
 * Narrows the double read by the number parser to float, so values beyond float range become
 * infinity and extra digits are rounded.
 */
package com.ralnoro.util.transforms;

import java.util.Locale;

/**
 * Reads a Float from text.
 */
public class StringToFloatTransform extends StringToNumberTransform
{
    public StringToFloatTransform()
    {
        super(null);
    }

    public StringToFloatTransform(Locale locale)
    {
        super(locale);
    }

    public Object transform(Object value) throws TransformException
    {
        return Float.valueOf((float) parse(value));
    }
}
