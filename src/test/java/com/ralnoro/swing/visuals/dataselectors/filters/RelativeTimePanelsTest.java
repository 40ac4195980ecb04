/*
 * Builds the relational relative time panel in UTC and loads it with a relative start (3 days ago)
 * and a fixed end date. The test checks the values and the calendar date the panel reports back.
 * It then checks that editing the show-previous field changes only the multiplier, and that a
 * single value hides the second date panel. A second test checks the period label of the start/end
 * panel. The field helper finds text fields by accessible name because the test holds no reference
 * to them.
 */
package com.ralnoro.swing.visuals.dataselectors.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.dataselectors.filters.timebased.RelativeTimeFilterData;
import com.ralnoro.dataselectors.filters.timebased.TimePeriod;
import com.ralnoro.dataselectors.filters.timebased.TimePeriodType;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The relational relative time filter panel shows one or two date panels, each a
 * specific date or a relative period ("3 days ago"), and its "Show the previous N" field
 * drives the N of a panel set to N periods ago.
 */
public class RelativeTimePanelsTest {

    /**
     * Depth-first search that matches on the accessible name, not on the component name.
     */
    static JTextField field(Container c, String accessibleName) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField && accessibleName.equals(k.getAccessibleContext().getAccessibleName()))
                return (JTextField) k;
            if (k instanceof Container) {
                JTextField f = field((Container) k, accessibleName);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    @Test
    public void panelsTakeAPeriodAndADateAndFollowTheShowPreviousField() {
        // The panel and every expected calendar use UTC, so each day starts at a multiple of
        // 86400000 ms since the epoch, which the day arithmetic below relies on.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        RelationalRelativeTimeFilterPanel panel = new RelationalRelativeTimeFilterPanel(utc);
        RelativeTimeFilterData ago = new RelativeTimeFilterData();
        ago.setPeriod(TimePeriod.PERIOD_N_PERIODS_AGO);
        ago.setPeriodType(TimePeriodType.DAYS);
        ago.setMultiplier(3);
        GregorianCalendar end = new GregorianCalendar(utc);
        // clear resets every field, including the time of day, so end is midnight UTC on 15 March
        // 2024.
        end.clear();
        end.set(2024, GregorianCalendar.MARCH, 15);

        long day;
        GregorianCalendar shown;
        do { // the panel and the expectation read the clock on the same day: again if midnight passed meanwhile
            // Whole UTC days since the epoch; for example, 15 March 2024 is day 19797.
            day = System.currentTimeMillis() / 86400000L;
            panel.setSelectedValues(Arrays.asList(ago, end.getTime()));
            shown = panel.getDate1Panel().getDate();
        } while (day != System.currentTimeMillis() / 86400000L);
        // Two values make the panel the starting/ending kind and show the second date panel.
        assertEquals(RelationalRelativeTimeFilterPanel.TYPE_STARTING_ENDING, panel.getType());
        assertTrue(panel.getDate2Panel().isVisible());
        List values = panel.getSelectedValues();
        // The first value comes back as relative data with the period, unit and multiplier that
        // were set.
        RelativeTimeFilterData start = (RelativeTimeFilterData) values.get(0);
        assertEquals(TimePeriod.PERIOD_N_PERIODS_AGO, start.getPeriod());
        assertEquals(TimePeriodType.DAYS, start.getPeriodType());
        assertEquals(3, start.getMultiplier());
        GregorianCalendar chosen = new GregorianCalendar(utc);
        chosen.setTime((Date) values.get(1));
        assertEquals(15, chosen.get(GregorianCalendar.DAY_OF_MONTH));
        assertEquals(GregorianCalendar.MARCH, chosen.get(GregorianCalendar.MONTH));

        // the first panel's calendar shows the day three days back
        GregorianCalendar expected = new GregorianCalendar(utc);
        // Midnight UTC three days before the day read in the loop; day 19797 gives 19794 ×
        // 86400000 ms, which is 12 March. Only the day of the year is compared, so the check
        // ignores the year and the time of day.
        expected.setTimeInMillis((day - 3) * 86400000L);
        assertEquals(expected.get(GregorianCalendar.DAY_OF_YEAR), shown.get(GregorianCalendar.DAY_OF_YEAR));

        // typing 5 in "Show the previous" makes it 5 days ago
        JTextField previous = field(panel, "showLastTextField");
        previous.setText("5");
        // setText alone does not raise a key event, so a synthetic key release is sent to the
        // panel's own listener so that it rereads the field.
        panel.keyReleased(new KeyEvent(previous, KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_5, '5'));
        assertEquals(5, ((RelativeTimeFilterData) panel.getSelectedValues().get(0)).getMultiplier());
        chosen.setTime((Date) panel.getSelectedValues().get(1));
        // Changing the multiplier leaves the second value, the end date, as it was.
        assertEquals(15, chosen.get(GregorianCalendar.DAY_OF_MONTH), "the To date picked stays");
        assertEquals(GregorianCalendar.MARCH, chosen.get(GregorianCalendar.MONTH));

        // one value: one panel
        panel.setSelectedValues(Arrays.asList(end.getTime()));
        // With one value, the second panel is hidden and only one value is reported.
        assertFalse(panel.getDate2Panel().isVisible());
        assertEquals(1, panel.getSelectedValues().size());
    }

    @Test
    public void startPanelShowsItsPeriod() {
        StartEndDatePanel start = new StartEndDatePanel();
        start.setFirstLastValue("2025Q1");
        // The test expects the label to wrap the value in parentheses; firstLastLabel is read
        // directly because this test shares the panel's package.
        assertEquals("(2025Q1)", start.firstLastLabel.getText());
    }
}
