/*
 * Exercises the date picker and the date range editor by calling their editors, buttons and
 * setters directly, then reading back their values and the errors they report. day() builds each
 * date at midnight UTC, and every picker and range editor here is given the UTC zone and US
 * locale, so chosen and parsed days compare as exact instants. Error handlers add each reported
 * message to a list so a test can count them. The calendar test finds the popup among the open
 * windows with popup() and disposes it and its frame once done.
 */
package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.SpecialValues;
import com.ralnoro.text.Message;
import com.ralnoro.util.DatePeriod;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.ValueItem;
import com.ralnoro.util.errorhandlers.GenericErrorHandlerInterface;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The date picker takes a day chosen in its calendar popup or a relative date,
 * and the date range editor keeps a range whose start is not after its end.
 */
public class DateEntryTest {

    /**
     * The one zone shared by day() and every component, so no local offset or daylight shift moves
     * a day.
     */
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * clear() zeroes every field, hours and milliseconds included, so the result is midnight UTC
     * on that day. Months count from zero, so GregorianCalendar.MARCH is 2.
     */
    static Date day(int year, int month, int day) {
        GregorianCalendar c = new GregorianCalendar(UTC);
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /**
     * Returns the first showing CalendarPopupDialog among the application's windows, or null when
     * none is showing, which the caller checks with assertNotNull.
     */
    static CalendarPopupDialog popup() {
        for (Window w : Window.getWindows())
            if (w instanceof CalendarPopupDialog && w.isShowing())
                return (CalendarPopupDialog) w;
        return null;
    }

    @Test
    public void datePickerTakesACalendarDayAndARelativeDate() {
        DatePicker picker = new DatePicker(DateTypes.DATE, true, UTC, Locale.US);
        JFrame frame = new JFrame();
        frame.getContentPane().add(picker);
        // Packing makes the frame and picker displayable before the calendar button is clicked.
        frame.pack();
        picker.setValue(day(2024, GregorianCalendar.MARCH, 15));

        // The click opens the calendar popup, which popup() then finds.
        picker.getCalendarButton().doClick();
        CalendarPopupDialog popup = popup();
        assertNotNull(popup, "the calendar pops up");
        CalendarPanel calendar = popup.getCalendarPanel();
        // The calendar opens on the month of the value set above.
        assertEquals(GregorianCalendar.MARCH, calendar.getSelectedDate().get(GregorianCalendar.MONTH), "on the picker's month");
        CalendarDayButton twentieth = calendar.getButtonForDay(20);
        // A single click (click count 1) at point 2,2 with no modifiers; dispatchEvent hands it
        // straight to the day button's listeners, choosing the 20th before OK is pressed.
        twentieth.dispatchEvent(new MouseEvent(twentieth, MouseEvent.MOUSE_CLICKED, 0L, 0, 2, 2, 1, false));
        calendar.getOKButton().doClick();
        // Disposing leaves no showing popup behind for any later window scan.
        popup.dispose();
        frame.dispose();

        // The chosen day comes back as a DatePeriod of the picker's own type, day 20 of the same
        // month.
        DatePeriod chosen = (DatePeriod) picker.getDate();
        assertEquals(DateTypes.DATE, chosen.getPeriodType());
        assertEquals(20, chosen.getDate());
        assertEquals(GregorianCalendar.MARCH, chosen.getMonth());

        // The relative choice arrives wrapped in a ValueItem and only its inner value is given to
        // the picker. It reads back as a relative date one day back (getNDays is -1), not as a
        // fixed day.
        ValueItem yesterday = (ValueItem) DatePicker.getRelativeValue(DatePicker.YESTERDAY, UTC, Locale.US);
        picker.setValue(yesterday.getValue());
        DatePeriod relative = (DatePeriod) picker.getValue();
        assertTrue(relative.isRelativeDate());
        assertEquals(-1, relative.getNDays());
    }

    @Test
    public void aDayButtonIsEnabledAndReportsItsNewSelection() {
        CalendarDayButton day = new CalendarDayButton(new GregorianCalendar(2024, GregorianCalendar.MARCH, 15));
        assertTrue(day.isEnabled());
        assertTrue(day.isFocusable(), "a day can be chosen with the keyboard");
        // Appends each new value of the selectedState property, so the list records every change
        // the click causes.
        final List selections = new ArrayList();
        day.addPropertyChangeListener("selectedState", e -> selections.add(e.getNewValue()));
        day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_CLICKED, 0L, 0, 2, 2, 1, false));
        // Exactly one change, to TRUE, so one click selects the day once.
        assertEquals(Arrays.asList(Boolean.TRUE), selections);
    }

    @Test
    public void datePickerRefusesAnImpossibleDate() {
        DatePicker picker = new DatePicker(DateTypes.DATE, false, UTC, Locale.US);
        final List errors = new ArrayList();
        // Collects each reported message so the number of errors can be checked.
        picker.setGenericErrorHandler(new GenericErrorHandlerInterface() {
            public void handleError(Object source, Message message, String messageCode) {
                errors.add(message);
            }
        });
        Date march = day(2024, GregorianCalendar.MARCH, 15);
        picker.setValue(march);
        ((JTextField) picker.getEditor()).setText("Feb 30, 2026");
        // A lenient calendar would roll the 30th of a 28-day February two days on, into March 2.
        // The picker instead keeps the value set before and reports one error. Rewrapping in a
        // plain Date compares only the milliseconds, whatever Date subclass getValue returns.
        assertEquals(march, new Date(((Date) picker.getValue()).getTime()), "not March 2, 2026");
        assertEquals(1, errors.size());
    }

    @Test
    public void datePickerRevertsARefusedMissingValue() {
        DatePicker picker = new DatePicker(DateTypes.DATE, false, UTC, Locale.US);
        final List errors = new ArrayList();
        picker.setGenericErrorHandler((source, message, code) -> errors.add(message));
        Date march = day(2024, GregorianCalendar.MARCH, 15);
        picker.setValue(march);
        JFormattedTextField field = (JFormattedTextField) picker.getEditor();
        String shown = field.getText();
        field.setText("."); // the missing value, which this picker does not support
        // commitEdit rejects the text with a ParseException. Afterwards the field shows the
        // earlier text again, the value is unchanged and one error has been reported.
        assertThrows(ParseException.class, field::commitEdit);
        assertEquals(shown, field.getText(), "the date set before comes back");
        assertEquals(march, new Date(((Date) picker.getValue()).getTime()));
        assertEquals(1, errors.size());
    }

    @Test
    public void datePickerOffersTheSpecialValuesItSupports() {
        DatePicker picker = new DatePicker(DateTypes.DATE, false, UTC, Locale.US);
        // Of the three flags, the combo below ends up with two entries.
        picker.setSupportedSpecialValues(new SupportedSpecialValues(true, false, true));
        // The picker's first child is the combo box of special values.
        JComboBox combo = (JComboBox) picker.getComponent(0);
        assertEquals(2, combo.getItemCount(), "all and missing, not other");
        // Choosing the first entry sets the picker's value to SpecialValues.ALL rather than a
        // date.
        combo.setSelectedIndex(0);
        assertEquals(SpecialValues.ALL, picker.getValue());
    }

    @Test
    public void dateRangeEditorRefusesAStartAfterTheEnd() {
        DateRangeEditor range = new DateRangeEditor(DateTypes.DATE, UTC, Locale.US);
        final List errors = new ArrayList();
        range.setGenericErrorHandler(new GenericErrorHandlerInterface() {
            public void handleError(Object source, Message message, String messageCode) {
                errors.add(message);
            }
        });
        Date march = day(2024, GregorianCalendar.MARCH, 1);
        Date april = day(2024, GregorianCalendar.APRIL, 1);
        Date may = day(2024, GregorianCalendar.MAY, 1);
        // There is no value until both ends are set.
        assertNull(range.getValue());
        // the user enters the start, then the end
        range.getMinEditor().setValue(march);
        // With both ends set, the value is a two-element array holding the start, then the end.
        range.getMaxEditor().setValue(april);
        Date[] value = (Date[]) range.getValue();
        assertEquals(march, new Date(value[0].getTime()));
        assertEquals(april, new Date(value[1].getTime()));
        assertTrue(errors.isEmpty());

        // a start after the end is refused and the last good range comes back
        range.getMinEditor().setValue(may);
        // The refused start is reported once and the range keeps its previous start.
        assertEquals(1, errors.size());
        assertEquals(march, new Date(((Date[]) range.getValue())[0].getTime()));
    }
}
