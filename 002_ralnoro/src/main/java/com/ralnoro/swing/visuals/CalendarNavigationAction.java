package com.ralnoro.swing.visuals;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * Moves the focus between the day (or week) buttons of a {@link CalendarPanel} with
 * the arrow keys, turning the month when the move leaves the month shown.
 */
public class CalendarNavigationAction extends AbstractAction
{
    /** Up: the same day of the previous week. */
    public static final int UP = 111;
    /** Down: the same day of the next week. */
    public static final int DOWN = 211;
    /** Left: the previous day. */
    public static final int LEFT = 311;
    /** Right: the next day. */
    public static final int RIGHT = 411;

    protected CalendarPanel panel;
    protected int direction;

    public CalendarNavigationAction(CalendarPanel panel, int direction)
    {
        this.panel = panel;
        this.direction = direction;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!(e.getSource() instanceof CalendarDayButton)) {
            return;
        }
        GregorianCalendar from = ((CalendarDayButton) e.getSource()).getDate();
        if (from == null) {
            return;
        }
        boolean weeks = (panel.getSelectionMode() == CalendarPanel.WEEK_SELECTION);
        int days;
        switch (direction) {
            case UP:
                days = -7;
                break;
            case DOWN:
                days = 7;
                break;
            case LEFT:
                days = weeks ? -7 : -1;
                break;
            default:
                days = weeks ? 7 : 1;
                break;
        }
        GregorianCalendar to = (GregorianCalendar) from.clone();
        to.add(Calendar.DATE, days);
        if (panel.getMinDate() != null && to.before(panel.getMinDate())) {
            return;
        }
        if (panel.getMaxDate() != null && to.after(panel.getMaxDate())) {
            return;
        }
        GregorianCalendar shown = panel.getCurrentDate();
        if (shown == null || shown.get(Calendar.MONTH) != to.get(Calendar.MONTH)
            || shown.get(Calendar.YEAR) != to.get(Calendar.YEAR)) {
            panel.setCurrentDate(to);
        }
        AbstractButton button = weeks ? panel.getButtonForWeek(to.get(Calendar.WEEK_OF_YEAR))
                                      : panel.getButtonForDay(to.get(Calendar.DAY_OF_MONTH));
        if (button != null) {
            button.requestFocus();
        }
    }
}
