package com.ralnoro.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The national-language date and time formats: for each format name, the
 * SimpleDateFormat pattern that shows a value in a given locale.
 */
public final class NLFormats
{
    /** A date, long form ("January 5, 2024"). */
    public static final String NLDATE = "NLDATE";
    /** A date, short form. */
    public static final String NLDATES = "NLDATES";
    /** A date and time. */
    public static final String NLDATM = "NLDATM";
    /** Time of day, 24-hour clock, with seconds. */
    public static final String NLTIME = "NLTIME";
    /** Time of day, 24-hour clock, no seconds. */
    public static final String NLTIMENS = "NLTIMENS";
    /** Time of day, AM/PM, with seconds. */
    public static final String NLTIMAP = "NLTIMAP";
    /** Time of day, AM/PM, no seconds. */
    public static final String NLTIMNAP = "NLTIMNAP";
    /** A week of a year. */
    public static final String NLDATEW = "NLDATEW";
    /** The name of a day of the week. */
    public static final String NLDATEWN = "NLDATEWN";
    /** A month of a year. */
    public static final String NLDATEYM = "NLDATEYM";
    /** A year. */
    public static final String NLDATEY = "NLDATEY";

    private NLFormats()
    {
    }

    /**
     * Returns the pattern of the named format in the locale.
     * @throws IllegalArgumentException for an unknown name
     */
    public static String getPattern(String formatName, Locale locale)
    {
        if (locale == null)
            locale = Locale.getDefault();
        String name = formatName == null ? "" : formatName.trim().toUpperCase(Locale.ROOT);
        // a width such as "NLDATE20." does not change the pattern
        name = name.replaceAll("[0-9]*\\.[0-9]*$", "");
        switch (name)
        {
            case NLDATE:
                return pattern(DateFormat.getDateInstance(DateFormat.LONG, locale), "MMMM d, yyyy");
            case NLDATES:
                return pattern(DateFormat.getDateInstance(DateFormat.SHORT, locale), "MM/dd/yyyy");
            case NLDATM:
                return pattern(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, locale),
                               "MMMM d, yyyy h:mm:ss a");
            case NLTIME:
                return "HH:mm:ss";
            case NLTIMENS:
                return "HH:mm";
            case NLTIMAP:
                return "hh:mm:ss a";
            case NLTIMNAP:
                return "hh:mm a";
            case NLDATEW:
                return "'W'ww YYYY";
            case NLDATEWN:
                return "EEEE";
            case NLDATEYM:
                return "MMMM yyyy";
            case NLDATEY:
                return "yyyy";
            default:
                throw new IllegalArgumentException("Unknown format: " + formatName);
        }
    }

    private static String pattern(DateFormat format, String fallback)
    {
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : fallback;
    }
}
