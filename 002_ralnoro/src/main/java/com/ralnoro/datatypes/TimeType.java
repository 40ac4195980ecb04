/*
 * A date type for time-of-day values in a given time zone, reporting the TIME period and NLTIME as
 * its default format name.
 */
package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a time of day.
 */
public class TimeType extends BaseDateType
{
    public TimeType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.TIME;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLTIME;
    }
}
