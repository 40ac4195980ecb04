package com.ralnoro.dataselectors.filters.timebased;

import java.util.Locale;

/**
 * The unit of a relative time filter counted in periods: years, quarters, months,
 * weeks, days, hours or minutes.
 */
public class TimePeriodType extends LabelledPeriod
{
    static final long serialVersionUID = 1L;

    private TimePeriodType(String name)
    {
        super("PeriodType.", name);
    }

    /** The unit for one period, such as "day". */
    public String getSingularDescription(Locale locale)
    {
        return getText(".singular.txt", locale);
    }

    /** The unit for several periods, such as "days". */
    public String getPluralDescription(Locale locale)
    {
        return getText(".plural.txt", locale);
    }

    public static TimePeriodType findByLabel(String label)
    {
        return (TimePeriodType) findByLabel(TimePeriodType.class, label);
    }

    public static final TimePeriodType YEARS = new TimePeriodType("years");
    public static final TimePeriodType QUARTERS = new TimePeriodType("quarters");
    public static final TimePeriodType MONTHS = new TimePeriodType("months");
    public static final TimePeriodType WEEKS = new TimePeriodType("weeks");
    public static final TimePeriodType DAYS = new TimePeriodType("days");
    public static final TimePeriodType HOURS = new TimePeriodType("hours");
    public static final TimePeriodType MINUTES = new TimePeriodType("minutes");
}
