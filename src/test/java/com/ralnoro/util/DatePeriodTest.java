package com.ralnoro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DatePeriodTest
{
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static Calendar utc()
    {
        Calendar c = Calendar.getInstance(UTC, Locale.US);
        c.clear();
        return c;
    }

    private static Date date(int y, int m, int d, int h, int min)
    {
        Calendar c = utc();
        c.set(y, m, d, h, min, 0);
        return c.getTime();
    }

    @Test
    void fixedPeriodsSpanTheirUnit()
    {
        DatePeriod month = new DatePeriod(date(2024, Calendar.FEBRUARY, 17, 13, 45), DateTypes.MONTH, UTC, Locale.US);
        assertFalse(month.isRelativeDate());
        assertEquals(date(2024, Calendar.FEBRUARY, 1, 0, 0), month.getStartOfPeriod());
        assertEquals(date(2024, Calendar.MARCH, 1, 0, 0).getTime() - 1, month.getEndOfPeriod().getTime());

        DatePeriod quarter = new DatePeriod(date(2024, Calendar.MAY, 5, 0, 0), DateTypes.QUARTER, UTC, Locale.US);
        assertEquals(date(2024, Calendar.APRIL, 1, 0, 0), quarter.getStartOfPeriod());
        assertEquals(2, quarter.getQuarter());

        // weeks start on the locale's first day: Sunday in the US
        DatePeriod week = new DatePeriod(date(2024, Calendar.MAY, 8, 10, 0), DateTypes.WEEK, UTC, Locale.US);
        assertEquals(date(2024, Calendar.MAY, 5, 0, 0), week.getStartOfPeriod());

        DatePeriod hour = new DatePeriod(date(2024, Calendar.MAY, 8, 22, 31), DateTypes.HOUR, UTC, Locale.US);
        assertEquals(date(2024, Calendar.MAY, 8, 22, 0), hour.getStartOfPeriod());
        assertEquals(10, hour.getHour());
        assertEquals(1, hour.getAMPM());
        assertEquals(124, hour.getYear());
        assertEquals(Calendar.MAY, hour.getMonth());
        assertEquals(8, hour.getDate());
    }

    /** The number of the present day in UTC (days since 1 January 1970). */
    private static long today()
    {
        return System.currentTimeMillis() / 86400000L;
    }

    @Test
    void relativePeriodsFollowTheClock()
    {
        DatePeriod yesterday = new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, -1, 0, 0, UTC, Locale.US);
        DatePeriod firstOfYear = new DatePeriod(DateTypes.DATE, DateTypes.YEAR, DatePeriod.BEGINNING, UTC, Locale.US);
        DatePeriod lastOfYear = new DatePeriod(DateTypes.DATE, DateTypes.YEAR, DatePeriod.END, UTC, Locale.US);
        assertTrue(yesterday.isRelativeDate());
        long day;
        Date start, end, first, last;
        do // the periods and the expectation read the clock on the same day: again if midnight passed meanwhile
        {
            day = today();
            start = yesterday.getStartOfPeriod();
            end = yesterday.getEndOfPeriod();
            first = firstOfYear.getStartOfPeriod();
            last = lastOfYear.getStartOfPeriod();
        }
        while (day != today());
        assertEquals((day - 1) * 86400000L, start.getTime());
        assertEquals(day * 86400000L - 1, end.getTime());

        Calendar now = utc();
        now.setTimeInMillis(day * 86400000L);
        Calendar c = utc();
        c.setTime(first);
        assertEquals(now.get(Calendar.YEAR), c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        c.setTime(last);
        assertEquals(now.get(Calendar.YEAR), c.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    void textFormRoundTrips()
    {
        DatePeriod yesterday = new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, -1, 0, 0, UTC, Locale.US);
        assertEquals("D-1D", yesterday.toString());
        assertEquals("D", new DatePeriod(DateTypes.DATE, UTC, Locale.US).toString());
        assertEquals("T1Y", new DatePeriod(DateTypes.TIMESTAMP, 1, 0, 0, 0, 0, 0, 0, UTC, Locale.US).toString());
        DatePeriod prevHourStart = new DatePeriod(DateTypes.TIME, 0, 0, 0, 0, 0, -1, 0, DateTypes.HOUR, DatePeriod.BEGINNING, UTC, Locale.US);
        assertEquals("t-1HBH", prevHourStart.toString());

        assertEquals(yesterday, DatePeriod.parse("D-1D", UTC, Locale.US));
        assertEquals(prevHourStart, DatePeriod.parse("t-1HBH", UTC, Locale.US));
        DatePeriod parsed = DatePeriod.parse("M+2M-1Y", UTC, Locale.US);
        assertEquals(DateTypes.MONTH, parsed.getPeriodType());
        assertEquals(2, parsed.getNMonths());
        assertEquals(-1, parsed.getNYears());
        assertNull(DatePeriod.parse("D-ND", UTC, Locale.US));
        assertNull(DatePeriod.parse("yesterday", UTC, Locale.US));
    }

    @Test
    void offsetsCanBeChanged()
    {
        DatePeriod p = new DatePeriod(DateTypes.DATE, UTC, Locale.US);
        DatePeriod copy = (DatePeriod) p.clone();
        copy.setNDays(-5);
        assertEquals(0, p.getNDays());
        assertEquals(-5, copy.getNDays());
        assertEquals("D-5D", copy.toString());
        assertFalse(p.equals(copy));
        assertEquals(p.getTime() - 5 * 86400000L, copy.getTime());
    }
}
