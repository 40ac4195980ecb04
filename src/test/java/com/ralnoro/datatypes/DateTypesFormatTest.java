package com.ralnoro.datatypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.MissingValues;
import com.ralnoro.util.DatePeriod;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateTypesFormatTest
{
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    void dateFormatterReadsDatesAndRelativePeriods() throws ParseException
    {
        DateFormat f = new DateType(UTC).getDateFormatter(null, Locale.US);
        Date d = f.parse("March 5, 2024");
        Calendar c = Calendar.getInstance(UTC, Locale.US);
        c.setTime(d);
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        Date relative = f.parse("D-1D");
        assertTrue(relative instanceof DatePeriod);
        assertEquals(-1, ((DatePeriod) relative).getNDays());
    }

    @Test
    void quartersShowTheirNumber() throws ParseException
    {
        QuarterType q = new QuarterType(UTC);
        Calendar c = Calendar.getInstance(UTC, Locale.US);
        c.clear();
        c.set(2024, Calendar.AUGUST, 20);
        assertEquals("Q3 2024", q.getDisplayString(c.getTime(), Locale.US));
        Date start = q.getDateFormatter(null, Locale.US).parse("Q3 2024");
        c.setTime(start);
        assertEquals(Calendar.JULY, c.get(Calendar.MONTH));
    }

    @Test
    void numbersAreCoerced()
    {
        assertEquals(Integer.valueOf(1234), IntegerType.DEFAULT_INSTANCE.coerceValue("1,234", Locale.US));
        assertThrows(IllegalArgumentException.class, () -> IntegerType.DEFAULT_INSTANCE.coerceValue("1.5", Locale.US));
        assertEquals(MissingValues.Dot, DoubleType.DEFAULT_INSTANCE.coerceValue(".", Locale.US));
        assertEquals(Double.valueOf(12.5), DoubleType.DEFAULT_INSTANCE_TRUNCATE_NO_ERROR.coerceValue("12.5kg", Locale.US));
        assertEquals(MissingValues.Dot, DoubleType.DEFAULT_INSTANCE_TRUNCATE_NO_ERROR.coerceValue("kg", Locale.US));
        assertThrows(IllegalArgumentException.class, () -> DoubleType.DEFAULT_INSTANCE.coerceValue("12.5kg", Locale.US));
    }
}
