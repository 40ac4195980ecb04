package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a quarter of a year; shown as "Qn yyyy".
 */
public class QuarterType extends BaseDateType
{
    public QuarterType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.QUARTER;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLDATEY;
    }
}
