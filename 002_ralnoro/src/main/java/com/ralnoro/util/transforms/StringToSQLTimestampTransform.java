package com.ralnoro.util.transforms;

import java.util.Locale;

/**
 * Reads a java.sql.Timestamp from text in the forms of the locale, or as
 * yyyy-mm-dd hh:mm:ss[.f...].
 */
public class StringToSQLTimestampTransform extends StringToDateTransform
{
    public StringToSQLTimestampTransform()
    {
        super(null);
    }

    public StringToSQLTimestampTransform(Locale locale)
    {
        super(locale);
    }

    public Object transform(Object value) throws TransformException
    {
        if (value != null)
        {
            try
            {
                return java.sql.Timestamp.valueOf(value.toString().trim());
            }
            catch (IllegalArgumentException e)
            {
                // not the escape form: try the forms of the locale
            }
        }
        return new java.sql.Timestamp(parse(value).getTime());
    }
}
