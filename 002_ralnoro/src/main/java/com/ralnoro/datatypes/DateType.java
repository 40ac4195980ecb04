package com.ralnoro.datatypes;

import com.ralnoro.text.NLFormats;
import com.ralnoro.util.DateTypes;

import java.util.TimeZone;

/**
 * Values that stand for a date (a day).
 */
public class DateType extends BaseDateType
{
    /** A date type in the default time zone. */
    public static final DateType DEFAULT_INSTANCE = new DateType(TimeZone.getDefault());

    public DateType(TimeZone timeZone)
    {
        super(timeZone);
    }

    public DateTypes getPeriodType()
    {
        return DateTypes.DATE;
    }

    public String getDefaultFormatName()
    {
        return NLFormats.NLDATE;
    }
}
