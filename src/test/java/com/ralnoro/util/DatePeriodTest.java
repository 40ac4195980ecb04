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

    @Test
    void relativePeriodsFollowTheClock()
    {
        DatePeriod yesterday = new DatePeriod(DateTypes.DATE, 0, 0, 0, 0, -1, 0, 0, UTC, Locale.US);
        assertTrue(yesterday.isRelativeDate());
        Calendar expected = Calendar.getInstance(UTC, Locale.US);
        expected.add(Calendar.DAY_OF_MONTH, -1);
        expected.set(Calendar.HOUR_OF_DAY, 0);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTime(), yesterday.getStartOfPeriod());
        assertEquals(expected.getTimeInMillis() + 86400000L - 1, yesterday.getEndOfPeriod().getTime());

        DatePeriod firstOfYear = new DatePeriod(DateTypes.DATE, DateTypes.YEAR, DatePeriod.BEGINNING, UTC, Locale.US);
        Calendar c = Calendar.getInstance(UTC, Locale.US);
        Calendar start = Calendar.getInstance(UTC, Locale.US);
        start.setTime(firstOfYear.getStartOfPeriod());
        assertEquals(c.get(Calendar.YEAR), start.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, start.get(Calendar.MONTH));
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));

        DatePeriod lastOfYear = new DatePeriod(DateTypes.DATE, DateTypes.YEAR, DatePeriod.END, UTC, Locale.US);
        start.setTime(lastOfYear.getStartOfPeriod());
        assertEquals(Calendar.DECEMBER, start.get(Calendar.MONTH));
        assertEquals(31, start.get(Calendar.DAY_OF_MONTH));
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
