package com.ralnoro.dataselectors.filters.timebased;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The unit of a relative time filter counted in periods: years, quarters, months,
 * weeks, days, hours or minutes.
 */
public class TimePeriodType implements Serializable
{
    static final long serialVersionUID = 1L;

    private static List types = new ArrayList(7);

    private final String name;

    private TimePeriodType(String name)
    {
        this.name = name;
        types.add(this);
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }

    /** The localized label, as shown in the period choosers. */
    public String getLabel()
    {
        return RB.getStringResource("PeriodType." + name + ".label.txt");
    }

    public String getLabel(Locale locale)
    {
        return RB.getStringResource("PeriodType." + name + ".label.txt", locale);
    }

    /** The unit for one period, such as "day". */
    public String getSingularDescription(Locale locale)
    {
        return RB.getStringResource("PeriodType." + name + ".singular.txt", locale);
    }

    /** The unit for several periods, such as "days". */
    public String getPluralDescription(Locale locale)
    {
        return RB.getStringResource("PeriodType." + name + ".plural.txt", locale);
    }

    public static TimePeriodType findByLabel(String label)
    {
        if (label != null) {
            for (Iterator i = types.iterator(); i.hasNext();) {
                TimePeriodType t = (TimePeriodType) i.next();
                if (label.equals(t.getLabel())) {
                    return t;
                }
            }
        }
        return null;
    }

    public static TimePeriodType findType(String name)
    {
        if (name != null) {
            for (Iterator i = types.iterator(); i.hasNext();) {
                TimePeriodType t = (TimePeriodType) i.next();
                if (name.equals(t.name)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static List getAvailableTypes()
    {
        return Collections.unmodifiableList(types);
    }

    private Object readResolve()
    {
        TimePeriodType t = findType(name);
        return (t == null) ? this : t;
    }

    public static final TimePeriodType YEARS = new TimePeriodType("years");
    public static final TimePeriodType QUARTERS = new TimePeriodType("quarters");
    public static final TimePeriodType MONTHS = new TimePeriodType("months");
    public static final TimePeriodType WEEKS = new TimePeriodType("weeks");
    public static final TimePeriodType DAYS = new TimePeriodType("days");
    public static final TimePeriodType HOURS = new TimePeriodType("hours");
    public static final TimePeriodType MINUTES = new TimePeriodType("minutes");
}
