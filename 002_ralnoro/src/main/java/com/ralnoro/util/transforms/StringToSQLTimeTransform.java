package com.ralnoro.util.transforms;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Reads a java.sql.Time from text in the time forms of the locale, or as hh:mm:ss.
 */
public class StringToSQLTimeTransform extends StringToDateTransform
{
    public StringToSQLTimeTransform()
    {
        super(null);
    }

    public StringToSQLTimeTransform(Locale locale)
    {
        super(locale);
    }

    protected DateFormat[] getFormats()
    {
        int[] styles = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};
        DateFormat[] formats = new DateFormat[styles.length];
        for (int i = 0; i < styles.length; i++)
            formats[i] = DateFormat.getTimeInstance(styles[i], getLocale());
        return formats;
    }

    public Object transform(Object value) throws TransformException
    {
        if (value != null)
        {
            try
            {
                return java.sql.Time.valueOf(value.toString().trim());
            }
            catch (IllegalArgumentException e)
            {
                // not the escape form: try the forms of the locale
            }
        }
        return new java.sql.Time(parse(value).getTime());
    }
}
