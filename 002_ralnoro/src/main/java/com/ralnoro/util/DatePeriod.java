package com.ralnoro.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A period of time of a given {@link DateTypes type} (a day, a week, a month,
 * an hour, ...), either fixed (the period that holds a given date) or relative to
 * the moment it is used: offsets in years, quarters, months, weeks, days, hours
 * and minutes from now, optionally moved to the beginning or the end of an
 * enclosing period ("beginning of the current year").
 * <p>
 * As a Date it holds the start of its period (for a relative period, as
 * computed when it was made or last changed); {@link #getStartOfPeriod()} and
 * {@link #getEndOfPeriod()} compute the bounds at the time of the call.
 * <p>
 * The text form of a relative period is the type letter, then each offset as a
 * signed number and a unit letter (Y, Q, M, W, D, H, m), then an optional anchor
 * B (beginning) or E (end) with the letter of the enclosing period; for instance
 * "D" is today, "D-1D" yesterday, "M1Y" the current month next year, "DBY" the
 * first day of the current year and "t-2HBH" the beginning of the hour two hours ago.
 */
public class DatePeriod extends Date
{
    private static final long serialVersionUID = 1L;

    /** Anchor: no move. */
    public static final int NONE = 0;
    /** Anchor: the beginning of the enclosing period. */
    public static final int BEGINNING = 1;
    /** Anchor: the end of the enclosing period. */
    public static final int END = 2;

    private static final String UNITS = "YQMWDHm";
    private static final Pattern RELATIVE = Pattern.compile(
        "([DtTwWMQYHm])((?:[+-]?\\d+[YQMWDHm])*)(?:([BE])([YQMWDHm]))?");
    private static final Pattern OFFSET = Pattern.compile("([+-]?\\d+)([YQMWDHm])");

    private final DateTypes m_type;
    private final boolean m_relative;
    /** offsets in the order of UNITS */
    private int[] m_offsets = new int[7];
    private DateTypes m_anchorType;
    private int m_anchor;
    private TimeZone m_timeZone;
    private Locale m_locale;

    /** The current period of the given type (today, this month, ...). */
    public DatePeriod(DateTypes type, Locale locale)
    {
        this(type, 0, 0, 0, 0, 0, 0, 0, null, NONE, null, locale);
    }

    public DatePeriod(DateTypes type, TimeZone timeZone, Locale locale)
    {
        this(type, 0, 0, 0, 0, 0, 0, 0, null, NONE, timeZone, locale);
    }

    /** The period of the given type that lies the given offsets away from now. */
    public DatePeriod(DateTypes type, int nYears, int nQuarters, int nMonths, int nWeeks, int nDays,
                      int nHours, int nMinutes, Locale locale)
    {
        this(type, nYears, nQuarters, nMonths, nWeeks, nDays, nHours, nMinutes, null, NONE, null, locale);
    }

    public DatePeriod(DateTypes type, int nYears, int nQuarters, int nMonths, int nWeeks, int nDays,
                      int nHours, int nMinutes, TimeZone timeZone, Locale locale)
    {
        this(type, nYears, nQuarters, nMonths, nWeeks, nDays, nHours, nMinutes, null, NONE, timeZone, locale);
    }

    /**
     * The period of the given type at the beginning or the end of the current
     * period of type <code>anchorType</code> (e.g. DATE, YEAR, BEGINNING: the first day of this year).
     */
    public DatePeriod(DateTypes type, DateTypes anchorType, int anchor, TimeZone timeZone, Locale locale)
    {
        this(type, 0, 0, 0, 0, 0, 0, 0, anchorType, anchor, timeZone, locale);
    }

    /** Offsets from now, then moved to the beginning or end of the enclosing period of type anchorType. */
    public DatePeriod(DateTypes type, int nYears, int nQuarters, int nMonths, int nWeeks, int nDays,
                      int nHours, int nMinutes, DateTypes anchorType, int anchor, TimeZone timeZone, Locale locale)
    {
        if (type == null)
            throw new IllegalArgumentException("type");
        if (anchor != NONE && anchor != BEGINNING && anchor != END)
            throw new IllegalArgumentException("anchor " + anchor);
        m_type = type;
        m_relative = true;
        m_offsets = new int[] {nYears, nQuarters, nMonths, nWeeks, nDays, nHours, nMinutes};
        m_anchorType = anchor == NONE ? null : anchorType;
        m_anchor = anchorType == null ? NONE : anchor;
        m_timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        m_locale = locale != null ? locale : Locale.getDefault();
        refresh();
    }

    /** The fixed period of the given type that holds the given date. */
    public DatePeriod(Date date, DateTypes type, Locale locale)
    {
        this(date, type, null, locale);
    }

    public DatePeriod(Date date, DateTypes type, TimeZone timeZone, Locale locale)
    {
        if (date == null || type == null)
            throw new IllegalArgumentException(date == null ? "date" : "type");
        m_type = type;
        m_relative = false;
        m_timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        m_locale = locale != null ? locale : Locale.getDefault();
        Calendar cal = calendar();
        cal.setTime(date instanceof DatePeriod ? ((DatePeriod) date).getStartOfPeriod() : date);
        type.truncate(cal);
        setTime(cal.getTimeInMillis());
    }

    private Calendar calendar()
    {
        return Calendar.getInstance(m_timeZone, m_locale);
    }

    /** Recomputes the Date value of a relative period from the present moment. */
    private void refresh()
    {
        if (m_relative)
            setTime(computeStart(System.currentTimeMillis()).getTimeInMillis());
    }

    private Calendar computeStart(long now)
    {
        Calendar cal = calendar();
        if (!m_relative)
        {
            cal.setTimeInMillis(getTime());
            return cal;
        }
        cal.setTimeInMillis(now);
        cal.add(Calendar.YEAR, m_offsets[0]);
        cal.add(Calendar.MONTH, 3 * m_offsets[1] + m_offsets[2]);
        cal.add(Calendar.DAY_OF_MONTH, 7 * m_offsets[3] + m_offsets[4]);
        cal.add(Calendar.HOUR_OF_DAY, m_offsets[5]);
        cal.add(Calendar.MINUTE, m_offsets[6]);
        if (m_anchor != NONE)
        {
            m_anchorType.truncate(cal);
            if (m_anchor == END)
            {
                m_anchorType.add(cal, 1);
                // the last period of our own type inside the enclosing one
                cal.add(Calendar.MILLISECOND, -1);
            }
        }
        m_type.truncate(cal);
        return cal;
    }

    public DateTypes getPeriodType()
    {
        return m_type;
    }

    public boolean isRelativeDate()
    {
        return m_relative;
    }

    /** The first instant of the period (now, for a relative period). */
    public Date getStartOfPeriod()
    {
        return computeStart(System.currentTimeMillis()).getTime();
    }

    /** The last instant (millisecond) of the period. */
    public Date getEndOfPeriod()
    {
        Calendar cal = computeStart(System.currentTimeMillis());
        m_type.add(cal, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    public int getNYears() { return m_offsets[0]; }
    public int getNQuarters() { return m_offsets[1]; }
    public int getNMonths() { return m_offsets[2]; }
    public int getNWeeks() { return m_offsets[3]; }
    public int getNDays() { return m_offsets[4]; }
    public int getNHours() { return m_offsets[5]; }
    public int getNMinutes() { return m_offsets[6]; }

    public void setNYears(int n) { setOffset(0, n); }
    public void setNQuarters(int n) { setOffset(1, n); }
    public void setNMonths(int n) { setOffset(2, n); }
    public void setNWeeks(int n) { setOffset(3, n); }
    public void setNDays(int n) { setOffset(4, n); }
    public void setNHours(int n) { setOffset(5, n); }
    public void setNMinutes(int n) { setOffset(6, n); }

    private void setOffset(int index, int n)
    {
        if (!m_relative)
            throw new IllegalStateException("not a relative period");
        m_offsets[index] = n;
        refresh();
    }

    private int field(int calendarField)
    {
        Calendar cal = calendar();
        cal.setTimeInMillis(getTime());
        return cal.get(calendarField);
    }

    /** The year minus 1900, in the period's time zone (as Date.getYear). */
    public int getYear() { return field(Calendar.YEAR) - 1900; }
    /** The month, 0 to 11, in the period's time zone. */
    public int getMonth() { return field(Calendar.MONTH); }
    /** The day of the month, 1 to 31, in the period's time zone. */
    public int getDate() { return field(Calendar.DAY_OF_MONTH); }
    public int getHours() { return field(Calendar.HOUR_OF_DAY); }
    public int getMinutes() { return field(Calendar.MINUTE); }
    public int getSeconds() { return field(Calendar.SECOND); }
    /** The hour on a 12-hour clock, 0 to 11. */
    public int getHour() { return field(Calendar.HOUR); }
    /** 0 for AM, 1 for PM. */
    public int getAMPM() { return field(Calendar.AM_PM); }
    /** The quarter of the year, 1 to 4. */
    public int getQuarter() { return field(Calendar.MONTH) / 3 + 1; }
    /** The week of the year, by the calendar of the period's locale. */
    public int getWeek() { return field(Calendar.WEEK_OF_YEAR); }

    public Object clone()
    {
        DatePeriod clone = (DatePeriod) super.clone();
        clone.m_offsets = m_offsets.clone();
        return clone;
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof DatePeriod))
            return false;
        DatePeriod that = (DatePeriod) o;
        if (m_type != that.m_type || m_relative != that.m_relative)
            return false;
        if (!m_relative)
            return getTime() == that.getTime();
        return java.util.Arrays.equals(m_offsets, that.m_offsets)
            && m_anchor == that.m_anchor && m_anchorType == that.m_anchorType;
    }

    public int hashCode()
    {
        return m_relative ? m_type.hashCode() * 31 + java.util.Arrays.hashCode(m_offsets) + m_anchor
                          : super.hashCode();
    }

    /**
     * The text form: the relative code for a relative period, else the start of
     * the period in the locale's form for its type.
     */
    public String toString()
    {
        return toString(null, m_locale);
    }

    /**
     * As toString(); a fixed period is written with <code>format</code> when one is given.
     */
    public String toString(DateFormat format, Locale locale)
    {
        if (m_relative)
            return toRelativeCode();
        if (locale == null)
            locale = m_locale;
        if (format == null)
            format = defaultFormat(m_type, locale);
        format.setTimeZone(m_timeZone);
        return format.format(new Date(getTime()));
    }

    private String toRelativeCode()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(m_type.getCode());
        for (int i = 0; i < m_offsets.length; i++)
        {
            if (m_offsets[i] != 0)
                sb.append(m_offsets[i]).append(UNITS.charAt(i));
        }
        if (m_anchor != NONE)
            sb.append(m_anchor == BEGINNING ? 'B' : 'E').append(unitOf(m_anchorType));
        return sb.toString();
    }

    private static char unitOf(DateTypes type)
    {
        switch (type)
        {
            case YEAR: return 'Y';
            case QUARTER: return 'Q';
            case MONTH: return 'M';
            case WEEK: return 'W';
            case HOUR: return 'H';
            case MINUTE: return 'm';
            default: return 'D';
        }
    }

    private static DateTypes typeOfUnit(char unit)
    {
        switch (unit)
        {
            case 'Y': return DateTypes.YEAR;
            case 'Q': return DateTypes.QUARTER;
            case 'M': return DateTypes.MONTH;
            case 'W': return DateTypes.WEEK;
            case 'H': return DateTypes.HOUR;
            case 'm': return DateTypes.MINUTE;
            default: return DateTypes.DATE;
        }
    }

    /** The form a fixed period of the given type is shown in by default. */
    public static DateFormat defaultFormat(DateTypes type, Locale locale)
    {
        if (locale == null)
            locale = Locale.getDefault();
        switch (type)
        {
            case TIME:
                return DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
            case TIMESTAMP:
            case HOUR:
            case MINUTE:
                return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale);
            case YEAR:
                return new SimpleDateFormat("yyyy", locale);
            case MONTH:
            case QUARTER:
                return new SimpleDateFormat("MMMM yyyy", locale);
            default:
                return DateFormat.getDateInstance(DateFormat.LONG, locale);
        }
    }

    /**
     * Reads the text form of a relative period ("D-1D", "MBY", ...);
     * returns null when the text is not one.
     */
    public static DatePeriod parse(String text, TimeZone timeZone, Locale locale)
    {
        if (text == null)
            return null;
        Matcher m = RELATIVE.matcher(text.trim());
        if (!m.matches())
            return null;
        DateTypes type = DateTypes.forCode(m.group(1).charAt(0));
        int[] offsets = new int[7];
        Matcher o = OFFSET.matcher(m.group(2));
        while (o.find())
        {
            int i = UNITS.indexOf(o.group(2).charAt(0));
            offsets[i] += Integer.parseInt(o.group(1).startsWith("+") ? o.group(1).substring(1) : o.group(1));
        }
        DateTypes anchorType = null;
        int anchor = NONE;
        if (m.group(3) != null)
        {
            anchor = m.group(3).charAt(0) == 'B' ? BEGINNING : END;
            anchorType = typeOfUnit(m.group(4).charAt(0));
        }
        return new DatePeriod(type, offsets[0], offsets[1], offsets[2], offsets[3], offsets[4], offsets[5],
                              offsets[6], anchorType, anchor, timeZone, locale);
    }
}
