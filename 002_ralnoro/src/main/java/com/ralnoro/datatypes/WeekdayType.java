package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a day of the week.
 */
public class WeekdayType extends BaseDateType
{
    public WeekdayType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.WEEKDAY;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLDATEWN;
    }
}
