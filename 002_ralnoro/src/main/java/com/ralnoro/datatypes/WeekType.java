/*
 * A date type for week values in a given time zone, reporting the WEEK period and NLDATEW as its
 * default format name.
 */
package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a week.
 */
public class WeekType extends BaseDateType
{
    public WeekType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.WEEK;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLDATEW;
    }
}
