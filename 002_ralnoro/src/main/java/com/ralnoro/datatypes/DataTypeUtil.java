package com.ralnoro.datatypes;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for the data types.
 */
public final class DataTypeUtil
{
    private DataTypeUtil()
    {
    }

    /**
     * Returns the instant that shows, in the time zone <code>to</code>, the same
     * date and clock time that <code>date</code> shows in the zone <code>from</code>
     * (the default zone when null).
     */
    public static Date convertDateToTimeZone(Date date, TimeZone from, TimeZone to, Locale locale)
    {
        if (date == null)
            return null;
        if (locale == null)
            locale = Locale.getDefault();
        Calendar src = Calendar.getInstance(from != null ? from : TimeZone.getDefault(), locale);
        src.setTime(date);
        Calendar dst = Calendar.getInstance(to != null ? to : TimeZone.getDefault(), locale);
        dst.clear();
        dst.set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DAY_OF_MONTH),
                src.get(Calendar.HOUR_OF_DAY), src.get(Calendar.MINUTE), src.get(Calendar.SECOND));
        dst.set(Calendar.MILLISECOND, src.get(Calendar.MILLISECOND));
        return dst.getTime();
    }
}
