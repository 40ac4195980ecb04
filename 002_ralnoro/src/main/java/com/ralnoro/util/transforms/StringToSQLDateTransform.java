package com.ralnoro.util.transforms;

import java.util.Locale;

/**
 * Reads a java.sql.Date from text in the forms of the locale, or as yyyy-mm-dd.
 */
public class StringToSQLDateTransform extends StringToDateTransform
{
    public StringToSQLDateTransform()
    {
        super(null);
    }

    public StringToSQLDateTransform(Locale locale)
    {
        super(locale);
    }

    public Object transform(Object value) throws TransformException
    {
        if (value != null)
        {
            try
            {
                return java.sql.Date.valueOf(value.toString().trim());
            }
            catch (IllegalArgumentException e)
            {
                // not the escape form: try the forms of the locale
            }
        }
        return new java.sql.Date(parse(value).getTime());
    }
}
