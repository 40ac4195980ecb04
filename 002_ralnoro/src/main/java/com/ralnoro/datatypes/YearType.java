/*
 * A date type for year values in a given time zone, reporting the YEAR period and NLDATEY, the
 * same format name as QuarterType.
 */
package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a year.
 */
public class YearType extends BaseDateType
{
    public YearType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.YEAR;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLDATEY;
    }
}
