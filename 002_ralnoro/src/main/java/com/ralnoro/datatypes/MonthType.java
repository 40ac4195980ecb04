/*
 * A date type for month values in a given time zone, reporting the MONTH period and NLDATEYM as
 * its default format name.
 */
package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a month.
 */
public class MonthType extends BaseDateType
{
    public MonthType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.MONTH;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLDATEYM;
    }
}
