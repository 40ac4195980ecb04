/*
 * A date type for date-and-time values in a given time zone, reporting the TIMESTAMP period and
 * NLDATM as its default format name.
 */
package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a date and time.
 */
public class TimeStampType extends BaseDateType
{
    public TimeStampType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.TIMESTAMP;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLDATM;
    }
}
