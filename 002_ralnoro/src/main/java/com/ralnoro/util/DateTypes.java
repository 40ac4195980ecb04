package com.ralnoro.util;

import java.util.Calendar;

/**
 * The kinds of date and time values and periods the pickers and filters handle.
 * Each has a one-letter code used in the text form of relative periods
 * (see {@link DatePeriod#toString()}).
 */
public enum DateTypes
{
    DATE('D'),
    TIME('t'),
    TIMESTAMP('T'),
    WEEKDAY('w'),
    WEEK('W'),
    MONTH('M'),
    QUARTER('Q'),
    YEAR('Y'),
    HOUR('H'),
    MINUTE('m');

    private final char m_code;

    DateTypes(char code)
    {
        m_code = code;
    }

    /** The letter standing for this type in the text form of a relative period. */
    public char getCode()
    {
        return m_code;
    }

    public static DateTypes forCode(char code)
    {
        for (DateTypes t : values())
        {
            if (t.m_code == code)
                return t;
        }
        // Unknown codes give null. Matching is case-sensitive, so 't' and 'T', and 'm' and 'M',
        // are different types.
        return null;
    }

    /** Moves the calendar back to the first instant of the period of this type that holds it. */
    void truncate(Calendar cal)
    {
        switch (this)
        {
            case YEAR:
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                truncateDay(cal);
                break;
            case QUARTER:
                // Months are zero-based, so this rounds down to a multiple of three: May (4)
                // becomes 4 / 3 * 3 = 3, which is April.
                cal.set(Calendar.MONTH, (cal.get(Calendar.MONTH) / 3) * 3);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                truncateDay(cal);
                break;
            case MONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                truncateDay(cal);
                break;
            case WEEK:
                truncateDay(cal);
                // Steps back to the calendar's first day of week, and the +7 keeps the remainder
                // non-negative. With Monday first, Sunday gives (1 - 2 + 7) % 7 = 6 days back.
                cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
                break;
            case DATE:
            case WEEKDAY:
                truncateDay(cal);
                break;
            case HOUR:
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            case MINUTE:
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            // For TIME and TIMESTAMP only the milliseconds are cleared.
            default:
                cal.set(Calendar.MILLISECOND, 0);
        }
    }

    private static void truncateDay(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /** Moves the calendar forward by n periods of this type. */
    void add(Calendar cal, int n)
    {
        switch (this)
        {
            case YEAR: cal.add(Calendar.YEAR, n); break;
            case QUARTER: cal.add(Calendar.MONTH, 3 * n); break;
            case MONTH: cal.add(Calendar.MONTH, n); break;
            case WEEK: cal.add(Calendar.DAY_OF_MONTH, 7 * n); break;
            case DATE:
            // WEEKDAY moves by calendar days, weekends included.
            case WEEKDAY: cal.add(Calendar.DAY_OF_MONTH, n); break;
            case HOUR: cal.add(Calendar.HOUR_OF_DAY, n); break;
            case MINUTE: cal.add(Calendar.MINUTE, n); break;
            default: cal.add(Calendar.SECOND, n);
        }
    }
}
