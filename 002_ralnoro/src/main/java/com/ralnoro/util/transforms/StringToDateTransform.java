/*
 * Reads a Date from text by trying a list of DateFormats in turn and accepting the first whose
 * parse consumes the whole trimmed text. getFormats builds the list, parse runs it, and subclasses
 * override getFormats to change the forms tried. A Date passed in comes back as is.
 */
package com.ralnoro.util.transforms;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a date from text in the short, medium, long or full form of the locale
 * (the default locale when none is given), with or without a time.
 */
public class StringToDateTransform implements TransformInterface
{
    private final Locale m_locale;

    public StringToDateTransform()
    {
        this(null);
    }

    public StringToDateTransform(Locale locale)
    {
        // A null locale is replaced by the default locale at construction, so later changes to the
        // default do not affect this instance.
        m_locale = locale != null ? locale : Locale.getDefault();
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    /** The formats tried, in order. */
    protected DateFormat[] getFormats()
    {
        int[] styles = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL};
        // Slots 0 to 3 hold the date-only forms, slots 4 to 7 the date-and-time forms, in the same
        // style order; fresh formats are built on each call.
        DateFormat[] formats = new DateFormat[styles.length * 2];
        for (int i = 0; i < styles.length; i++)
        {
            formats[i] = DateFormat.getDateInstance(styles[i], m_locale);
            formats[styles.length + i] = DateFormat.getDateTimeInstance(styles[i], styles[i], m_locale);
        }
        return formats;
    }

    protected Date parse(Object value) throws TransformException
    {
        if (value instanceof Date)
            return (Date) value;
        if (value == null)
            throw new TransformException("No date to read");
        String s = value.toString().trim();
        DateFormat[] formats = getFormats();
        for (int i = 0; i < formats.length; i++)
        {
            // Lenient parsing would accept impossible dates such as a 13th month, so it is turned
            // off.
            formats[i].setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = formats[i].parse(s, pos);
            // A text with a time makes a date-only form stop early, so the index check rejects it
            // and the loop moves on to the date-and-time forms.
            if (d != null && pos.getIndex() == s.length())
                return d;
        }
        throw new TransformException("Not a date: " + value);
    }

    public Object transform(Object value) throws TransformException
    {
        return parse(value);
    }
}
