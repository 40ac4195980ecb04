package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date and time types. A value is a java.util.Date (or a {@link DatePeriod});
 * text is read and written with the type's national-language format in the
 * type's time zone, and the text form of a relative period ("D-1D") reads as
 * that DatePeriod.
 */
public abstract class BaseDateType extends BaseDataType
{
    private final TimeZone m_timeZone;

    protected BaseDateType(TimeZone timeZone)
    {
        m_timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    public TimeZone getTimeZone()
    {
        return m_timeZone;
    }

    /** The kind of period a value of this type stands for. */
    public abstract DateTypes getPeriodType();

    /** The name of the {@link NLFormats} format used when none is given. */
    public abstract String getDefaultFormatName();

    /**
     * Returns the format of the given name (the default one when null) for the
     * locale, in this type's time zone.
     */
    public DateFormat getDateFormatter(String formatName, Locale locale)
    {
        if (locale == null)
            locale = Locale.getDefault();
        String name = formatName != null ? formatName : getDefaultFormatName();
        PeriodFormat f = new PeriodFormat(NLFormats.getPattern(name, locale), locale, getPeriodType());
        f.setTimeZone(m_timeZone);
        f.setLenient(false);
        return f;
    }

    protected Object parse(String text, Locale locale)
    {
        DateFormat f = getDateFormatter(null, locale);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(text, pos);
        if (d == null || pos.getIndex() != text.length())
            throw new IllegalArgumentException("Not a " + getPeriodType().name().toLowerCase() + " value: " + text);
        return d;
    }

    protected Object convert(Object value, Locale locale)
    {
        if (value instanceof Date)
            return value;
        if (value instanceof Calendar)
            return ((Calendar) value).getTime();
        if (value instanceof Number)
            return new Date(((Number) value).longValue());
        throw new IllegalArgumentException("Not a date: " + value);
    }

    protected String format(Object value, Locale locale)
    {
        Date d = (Date) value;
        if (d instanceof DatePeriod)
            d = ((DatePeriod) d).getStartOfPeriod();
        return getDateFormatter(null, locale).format(d);
    }

    /**
     * A SimpleDateFormat that also reads the text form of relative periods,
     * returning them as DatePeriods, and that writes quarters as "Qn yyyy".
     */
    public static class PeriodFormat extends SimpleDateFormat
    {
        private static final long serialVersionUID = 1L;
        private final DateTypes m_type;
        private final Locale m_locale;

        public PeriodFormat(String pattern, Locale locale, DateTypes type)
        {
            super(pattern, locale);
            m_type = type;
            m_locale = locale;
        }

        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos)
        {
            if (m_type == DateTypes.QUARTER)
            {
                Calendar cal = (Calendar) getCalendar().clone();
                cal.setTime(date);
                toAppendTo.append('Q').append(cal.get(Calendar.MONTH) / 3 + 1).append(' ');
            }
            return super.format(date, toAppendTo, pos);
        }

        public Date parse(String text, ParsePosition pos)
        {
            String rest = text.substring(pos.getIndex());
            DatePeriod period = DatePeriod.parse(rest, getTimeZone(), m_locale);
            if (period != null)
            {
                pos.setIndex(text.length());
                return period;
            }
            int quarter = 0;
            int start = pos.getIndex();
            if (m_type == DateTypes.QUARTER)
            {
                String t = rest.trim();
                if (t.length() > 2 && (t.charAt(0) == 'Q' || t.charAt(0) == 'q') && Character.isDigit(t.charAt(1)))
                {
                    quarter = t.charAt(1) - '0';
                    if (quarter < 1 || quarter > 4)
                    {
                        pos.setErrorIndex(start);
                        return null;
                    }
                    int skip = rest.indexOf(t.charAt(1)) + 1;
                    while (skip < rest.length() && rest.charAt(skip) == ' ')
                        skip++;
                    pos.setIndex(start + skip);
                }
            }
            Date d = super.parse(text, pos);
            if (d != null && quarter > 0)
            {
                Calendar cal = (Calendar) getCalendar().clone();
                cal.setTime(d);
                cal.set(Calendar.MONTH, (quarter - 1) * 3);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                d = cal.getTime();
            }
            return d;
        }
    }
}
