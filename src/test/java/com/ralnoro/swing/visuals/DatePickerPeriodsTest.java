package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.ValueItem;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The relative dates at the beginning and end of the current week and quarter
 * follow the clock and span their unit (weeks from the locale's first day); a quarter
 * picker shows "Qn yyyy" and a typed relative code is read as a relative date.
 */
public class DatePickerPeriodsTest {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static DatePeriod relative(int key) {
        return (DatePeriod) ((ValueItem) DatePicker.getRelativeValue(key, UTC, Locale.US)).getValue();
    }

    /** The present day in UTC (days since 1 January 1970). */
    private static long today() {
        // Integer division gives whole days since 1 January 1970. UTC has no daylight saving, so
        // every day is 86400000 ms.
        return System.currentTimeMillis() / 86400000L;
    }

    /** The first instant of the day, in UTC, moved by the calendar field. */
    private static long day(long day, int field, int amount) {
        Calendar c = Calendar.getInstance(UTC, Locale.US);
        c.setTimeInMillis(day * 86400000L);
        c.add(field, amount);
        return c.getTimeInMillis();
    }

    @Test
    public void relativeDatesSpanTheirUnit() {
        long day;
        long[] got;
        do { // the periods and the expectations read the clock on the same day: again if midnight passed meanwhile
            day = today();
            got = new long[] {
                relative(DatePicker.BEGINNING_OF_CURRENT_WEEK).getStartOfPeriod().getTime(),
                relative(DatePicker.END_OF_CURRENT_WEEK).getStartOfPeriod().getTime(),
                relative(DatePicker.BEGINNING_OF_CURRENT_QUARTER).getStartOfPeriod().getTime(),
                relative(DatePicker.END_OF_CURRENT_QUARTER).getStartOfPeriod().getTime() };
        } while (day != today());
        Calendar now = Calendar.getInstance(UTC, Locale.US);
        now.setTimeInMillis(day * 86400000L);
        // The first step moves to the 1st of the month, the second back month % 3 months. Example:
        // 20 August goes to 1 August, and August (7) % 3 = 1 gives 1 July.
        long quarter = day(day(day, Calendar.DAY_OF_MONTH, 1 - now.get(Calendar.DAY_OF_MONTH)) / 86400000L,
            Calendar.MONTH, -(now.get(Calendar.MONTH) % 3));
        // In Locale.US, Sunday is day 1. A Wednesday (4) moves back 3 days to Sunday and forward 3
        // to Saturday.
        assertEquals(day(day, Calendar.DAY_OF_MONTH, 1 - now.get(Calendar.DAY_OF_WEEK)), got[0], "a Sunday");
        assertEquals(day(day, Calendar.DAY_OF_MONTH, 7 - now.get(Calendar.DAY_OF_WEEK)), got[1], "a Saturday");
        assertEquals(quarter, got[2]);
        // The quarter ends the day before the next one starts: 1 July plus 3 months is 1 October,
        // less a day gives 30 September.
        assertEquals(day(quarter / 86400000L, Calendar.MONTH, 3) - 86400000L, got[3]);
        // A relative period's string form is its code.
        assertEquals("DBW DEW DBQ DEQ", relative(DatePicker.BEGINNING_OF_CURRENT_WEEK) + " " + relative(DatePicker.END_OF_CURRENT_WEEK)
            + " " + relative(DatePicker.BEGINNING_OF_CURRENT_QUARTER) + " " + relative(DatePicker.END_OF_CURRENT_QUARTER));
    }

    @Test
    public void quartersShowTheirNumberAndATypedCodeIsARelativeDate() {
        DatePicker quarter = new DatePicker(DateTypes.QUARTER, false, UTC, Locale.US);
        Calendar c = Calendar.getInstance(UTC, Locale.US);
        c.clear();
        c.set(2024, Calendar.AUGUST, 20);
        quarter.setValue(c.getTime());
        // August falls in the third quarter.
        assertEquals("Q3 2024", ((JTextField) quarter.getEditor()).getText());

        DatePicker date = new DatePicker(DateTypes.DATE, false, UTC, Locale.US);
        ((JTextField) date.getEditor()).setText("D-1D");
        assertEquals(-1, ((DatePeriod) date.getValue()).getNDays());
    }
}
