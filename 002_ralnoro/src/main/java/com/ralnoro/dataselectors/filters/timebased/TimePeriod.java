package com.ralnoro.dataselectors.filters.timebased;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/**
 * A period relative to now that a date filter can name: today, the current month,
 * last year, N periods ago, and so on.
 */
public class TimePeriod extends LabelledPeriod
{
    static final long serialVersionUID = 1L;

    private final boolean timeBased;
    private final boolean descriptionImpliesSingleDay;

    private TimePeriod(String name, boolean timeBased, boolean singleDay)
    {
        super("Period.", name);
        this.timeBased = timeBased;
        this.descriptionImpliesSingleDay = singleDay;
    }

    /** Whether the period is counted in hours or minutes rather than days. */
    public boolean isTimeBased()
    {
        return timeBased;
    }

    /** Whether the period is one day (or a moment), so that no first or last day applies. */
    public boolean isDescriptionImpliesSingleDay()
    {
        return descriptionImpliesSingleDay;
    }

    /** A phrase for the period, such as "the current month". */
    public String getDescription(Locale locale)
    {
        return getText(".description.txt", locale);
    }

    /**
     * A phrase for the period when it is counted in <code>n</code> periods of the
     * given type, such as "3 months" (the last or next N periods condition reads
     * "in the last 3 months"); other periods give their plain description.
     */
    public String getDescription(int n, TimePeriodType type, Locale locale)
    {
        if ((this == PERIOD_N_PERIODS_AGO || this == PERIOD_N_PERIODS_FROM_NOW) && type != null) {
            String unit = (n == 1) ? type.getSingularDescription(locale) : type.getPluralDescription(locale);
            MessageFormat format = new MessageFormat(RB.getStringResource("Period.NPeriods.description.txt", locale),
                                                     locale == null ? Locale.getDefault() : locale);
            return format.format(new Object[] { Integer.valueOf(n), unit });
        }
        return getDescription(locale);
    }

    /**
     * The tool tip of the period: its description, with the day of the period
     * (1 the first day, 2 the last day) for periods longer than a day.
     */
    public String getToolTip(int daySelected)
    {
        String description = getDescription(Locale.getDefault());
        if (descriptionImpliesSingleDay || timeBased) {
            return description;
        }
        if (daySelected == RelativeTimeFilterData.DAY_FIRST) {
            return MessageFormat.format(RB.getStringResource("Period.dayFirst.tooltip.fmt.txt"), new Object[] { description });
        }
        if (daySelected == RelativeTimeFilterData.DAY_LAST) {
            return MessageFormat.format(RB.getStringResource("Period.dayLast.tooltip.fmt.txt"), new Object[] { description });
        }
        return description;
    }

    public static TimePeriod findByLabel(String label)
    {
        return (TimePeriod) findByLabel(TimePeriod.class, label);
    }

    public static List getAvailableTypes()
    {
        return getAvailableTypes(TimePeriod.class);
    }

    public static final TimePeriod PERIOD_CURRENT_DATETIME = new TimePeriod("currentDateTime", true, true);
    public static final TimePeriod PERIOD_CURRENT_DATETIME_LAST_YEAR = new TimePeriod("currentDateTimeLastYear", true, true);
    public static final TimePeriod PERIOD_TODAY = new TimePeriod("today", false, true);
    public static final TimePeriod PERIOD_YESTERDAY = new TimePeriod("yesterday", false, true);
    public static final TimePeriod PERIOD_TOMORROW = new TimePeriod("tomorrow", false, true);
    public static final TimePeriod PERIOD_CURRENT_DAY_LAST_YEAR = new TimePeriod("currentDayLastYear", false, true);
    public static final TimePeriod PERIOD_CURRENT_WEEK = new TimePeriod("currentWeek", false, false);
    public static final TimePeriod PERIOD_LAST_WEEK = new TimePeriod("lastWeek", false, false);
    public static final TimePeriod PERIOD_CURRENT_WEEK_LAST_YEAR = new TimePeriod("currentWeekLastYear", false, false);
    public static final TimePeriod PERIOD_CURRENT_MONTH = new TimePeriod("currentMonth", false, false);
    public static final TimePeriod PERIOD_LAST_MONTH = new TimePeriod("lastMonth", false, false);
    public static final TimePeriod PERIOD_CURRENT_MONTH_LAST_YEAR = new TimePeriod("currentMonthLastYear", false, false);
    public static final TimePeriod PERIOD_CURRENT_QUARTER = new TimePeriod("currentQuarter", false, false);
    public static final TimePeriod PERIOD_LAST_QUARTER = new TimePeriod("lastQuarter", false, false);
    public static final TimePeriod PERIOD_CURRENT_QUARTER_LAST_YEAR = new TimePeriod("currentQuarterLastYear", false, false);
    public static final TimePeriod PERIOD_CURRENT_YEAR = new TimePeriod("currentYear", false, false);
    public static final TimePeriod PERIOD_LAST_YEAR = new TimePeriod("lastYear", false, false);
    public static final TimePeriod PERIOD_CURRENT_HOUR = new TimePeriod("currentHour", true, true);
    public static final TimePeriod PERIOD_LAST_HOUR = new TimePeriod("lastHour", true, true);
    public static final TimePeriod PERIOD_CURRENT_MINUTE = new TimePeriod("currentMinute", true, true);
    public static final TimePeriod PERIOD_LAST_MINUTE = new TimePeriod("lastMinute", true, true);
    public static final TimePeriod PERIOD_NEXT_MINUTE = new TimePeriod("nextMinute", true, true);
    public static final TimePeriod PERIOD_N_PERIODS_AGO = new TimePeriod("nPeriodsAgo", false, false);
    public static final TimePeriod PERIOD_N_PERIODS_FROM_NOW = new TimePeriod("nPeriodsFromNow", false, false);
}
