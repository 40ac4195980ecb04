/*
 * Formats SAS date, time and datetime values and reads them back; SASFormat.getInstance picks this
 * subclass for the date-time families. The constructor fixes a SimpleDateFormat pattern from the
 * family and width. formatValue turns a SAS number into Java milliseconds with one of the three
 * static converters and formats it in UTC, or formats a java.util.Date in the chosen zone.
 * informat runs the other way: it parses in UTC and measures from the 1960 epoch. YYQ has no
 * pattern and goes through a Calendar in both directions.
 */
package com.ralnoro.text;

import com.ralnoro.MissingValues;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SAS date, time and datetime formats: DATEw., MMDDYYw., DDMMYYw.,
 * YYMMDDw., MONYYw., YEARw., YYQw., WORDDATEw., WEEKDATEw. (values in days
 * since 1 January 1960), DATETIMEw. (seconds since 1 January 1960) and
 * TIMEw., HHMMw., TODw. (seconds since midnight). A java.util.Date is shown
 * in the format's time zone; a SAS number has no zone.
 */
public class SASDateTimeFormat extends SASFormat
{
    private static final long serialVersionUID = 1L;

    /** 1 January 1960, 00:00 UTC, in Java milliseconds. */
    private static final long SAS_EPOCH = -315619200000L;
    /**
     * Milliseconds in a day; a SAS date counts whole days of this length.
     */
    private static final long DAY = 86400000L;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * Matches a year-quarter text such as "2024Q3" or "24q3": a two- or four-digit year, the
     * letter Q in either case and a quarter from 1 to 4.
     */
    private static final Pattern YYQ = Pattern.compile("\\s*(\\d{2}|\\d{4})Q([1-4])\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * Kinds of SAS value, chosen from the family in the constructor; they decide which converter
     * and which unit formatValue and informat use.
     */
    private static final int DATE = 0;
    private static final int DATETIME = 1;
    private static final int TIME = 2;

    private final String m_family;
    private final int m_kind;
    private final String m_pattern;
    /**
     * Only java.util.Date values are shown in this zone; SAS numbers are always shown in UTC.
     */
    private TimeZone m_timeZone = TimeZone.getDefault();

    /**
     * SASFormat.getInstance uses this to route a family to this class; the families listed are
     * exactly those the constructor handles.
     */
    static boolean isDateTimeFamily(String family)
    {
        switch (family)
        {
            case "DATE": case "MMDDYY": case "DDMMYY": case "YYMMDD": case "MONYY": case "YEAR":
            case "YYQ": case "WORDDATE": case "WEEKDATE": case "DATETIME": case "TIME": case "HHMM": case "TOD":
                return true;
            default:
                return false;
        }
    }

    SASDateTimeFormat(String name, String family, int width)
    {
        super(name, family, width, 0, false);
        m_family = family;
        // A width of -1 (none given) fails every w > 0 test below, so it gets the long form: DATE.
        // shows as ddMMMyyyy, like DATE9.
        int w = width;
        switch (family)
        {
            case "DATE":
                m_kind = DATE;
                m_pattern = (w > 0 && w < 9) ? "ddMMMyy" : "ddMMMyyyy";
                break;
            case "MMDDYY":
            case "DDMMYY":
            {
                m_kind = DATE;
                String md = family.equals("MMDDYY") ? "MM/dd/" : "dd/MM/";
                // MMDDYY6. gives "MMddyy", MMDDYY8. gives "MM/dd/yy", and MMDDYY10. or no width
                // gives "MM/dd/yyyy".
                m_pattern = w == 6 ? md.replace("/", "") + "yy" : (w > 0 && w < 10) ? md + "yy" : md + "yyyy";
                break;
            }
            case "YYMMDD":
                m_kind = DATE;
                m_pattern = w == 6 ? "yyMMdd" : (w > 0 && w < 10) ? "yy-MM-dd" : "yyyy-MM-dd";
                break;
            case "MONYY":
                m_kind = DATE;
                m_pattern = (w > 0 && w < 7) ? "MMMyy" : "MMMyyyy";
                break;
            case "YEAR":
                m_kind = DATE;
                m_pattern = w == 2 ? "yy" : "yyyy";
                break;
            case "YYQ":
                m_kind = DATE;
                // A SimpleDateFormat cannot write a quarter, so a null pattern marks YYQ for the
                // Calendar branches of formatValue and informat.
                m_pattern = null;
                break;
            case "WORDDATE":
                m_kind = DATE;
                m_pattern = "MMMM d, yyyy";
                break;
            case "WEEKDATE":
                m_kind = DATE;
                m_pattern = "EEEE, MMMM d, yyyy";
                break;
            case "DATETIME":
                m_kind = DATETIME;
                m_pattern = (w > 0 && w < 18) ? "ddMMMyy:HH:mm:ss" : "ddMMMyyyy:HH:mm:ss";
                break;
            case "HHMM":
                m_kind = TIME;
                m_pattern = "H:mm";
                break;
            case "TOD":
                m_kind = TIME;
                m_pattern = "HH:mm:ss";
                break;
            // Only TIME reaches this branch, since isDateTimeFamily admits no other remaining
            // family; TIME5. and narrower drop the seconds.
            default: // TIME
                m_kind = TIME;
                m_pattern = (w > 0 && w <= 5) ? "H:mm" : "H:mm:ss";
        }
    }

    public TimeZone getTimeZone()
    {
        return m_timeZone;
    }

    /** The zone in which java.util.Date values are shown and read. */
    public void setTimeZone(TimeZone timeZone)
    {
        m_timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /** The Java time (milliseconds, UTC) of a SAS date (days since 1 January 1960). */
    public static long SASDateToJavaDate(double sasDate)
    {
        // For example, 1 gives SAS_EPOCH plus 86400000, which is midnight UTC on 2 January 1960; a
        // fraction of a day is rounded to the nearest millisecond.
        return SAS_EPOCH + Math.round(sasDate * DAY);
    }

    /** The Java time of a SAS datetime (seconds since 1 January 1960, 00:00). */
    public static long SASDateTimeToJavaDate(double sasDateTime)
    {
        return SAS_EPOCH + Math.round(sasDateTime * 1000);
    }

    /** The Java time, on 1 January 1970, of a SAS time (seconds since midnight). */
    public static long SASTimeToJavaDate(double sasTime)
    {
        // For example, 5400 seconds gives 5400000, which is 01:30 UTC; a UTC formatter with
        // "H:mm:ss" shows it as "1:30:00".
        return Math.round(sasTime * 1000);
    }

    private SimpleDateFormat dateFormat(TimeZone zone)
    {
        // Each call makes a new formatter, so the non-thread-safe SimpleDateFormat is never
        // shared. ENGLISH fixes the month and weekday names whatever the default locale is, and
        // non-lenient parsing rejects values such as month 13.
        SimpleDateFormat f = new SimpleDateFormat(m_pattern, Locale.ENGLISH);
        f.setLenient(false);
        f.setTimeZone(zone);
        return f;
    }

    private boolean upperCase()
    {
        // These families show month names in capitals, e.g. "05JAN2024" rather than "05Jan2024".
        return m_family.equals("DATE") || m_family.equals("MONYY") || m_family.equals("DATETIME");
    }

    protected String formatValue(Object value)
    {
        long millis;
        TimeZone zone;
        if (value instanceof Date)
        {
            millis = ((Date) value).getTime();
            zone = m_timeZone;
        }
        else
        {
            double v = toDouble(value);
            // The fraction of a day is dropped first, so a date of 1.7 shows as 2 January 1960.
            millis = m_kind == DATE ? SASDateToJavaDate(Math.floor(v))
                   : m_kind == DATETIME ? SASDateTimeToJavaDate(v) : SASTimeToJavaDate(v);
            // The converters produce UTC instants, so formatting them in UTC gives back the same
            // calendar fields that the SAS number encodes.
            zone = UTC;
        }
        if (m_pattern == null)
        {
            Calendar cal = Calendar.getInstance(zone, Locale.ENGLISH);
            cal.setTimeInMillis(millis);
            int year = cal.get(Calendar.YEAR);
            // Below width 6 the year is cut to two digits: value 0 under YYQ4. gives "60Q1" and
            // under YYQ6. gives "1960Q1". Month index 4 (May) gives quarter 4 / 3 + 1 = 2.
            String y = (getWidth() > 0 && getWidth() < 6) ? String.format("%02d", year % 100) : Integer.toString(year);
            return y + "Q" + (cal.get(Calendar.MONTH) / 3 + 1);
        }
        String s = dateFormat(zone).format(new Date(millis));
        return upperCase() ? s.toUpperCase(Locale.ENGLISH) : s;
    }

    /**
     * Reads a value written in this format and returns its SAS value (days,
     * seconds since 1960, or seconds since midnight).
     */
    public double informat(String text) throws ParseException
    {
        if (text == null)
            throw new ParseException("null", 0);
        String t = text.trim();
        long millis;
        if (m_pattern == null)
        {
            Matcher m = YYQ.matcher(t);
            if (!m.matches())
                throw new ParseException("Unparseable " + getName() + " value: " + text, 0);
            int year = Integer.parseInt(m.group(1));
            if (m.group(1).length() == 2)
                year += year < 50 ? 2000 : 1900;
            Calendar cal = Calendar.getInstance(UTC, Locale.ENGLISH);
            // Clearing zeroes the time-of-day fields that getInstance fills from the current time,
            // so the result is midnight on the first day of the quarter. For example, "24Q3" reads
            // as 1 July 2024: 24 is below 50, so 2000 is added, and the month index is (3 - 1) * 3
            // = 6.
            cal.clear();
            cal.set(year, (Integer.parseInt(m.group(2)) - 1) * 3, 1);
            millis = cal.getTimeInMillis();
        }
        else
        {
            ParsePosition pos = new ParsePosition(0);
            // Parsing in UTC mirrors formatValue. Month names are matched without regard to case,
            // so the capitals written for DATE9. read back.
            Date d = dateFormat(UTC).parse(t, pos);
            // A parse that stops before the end of the text, such as a valid date followed by
            // other characters, counts as a failure.
            if (d == null || pos.getIndex() != t.length())
                throw new ParseException("Unparseable " + getName() + " value: " + text, pos.getErrorIndex());
            millis = d.getTime();
        }
        switch (m_kind)
        {
            // Flooring keeps a whole-day count: 2 January 1960 gives 1.0. A TIME pattern has no
            // date fields, so its parse lands on 1 January 1970 and millis / 1000 is the seconds
            // since midnight.
            case DATE: return Math.floor((millis - SAS_EPOCH) / (double) DAY);
            case DATETIME: return (millis - SAS_EPOCH) / 1000.0;
            default: return millis / 1000.0;
        }
    }

    /** Reads a value written in this format; returns its SAS value as a Double. */
    public Object parseObject(String source, ParsePosition pos)
    {
        String s = source.substring(pos.getIndex());
        // A lone dot, with spaces around it allowed, is the SAS missing value and is read without
        // calling informat.
        if (s.trim().equals("."))
        {
            pos.setIndex(source.length());
            return MissingValues.Dot;
        }
        try
        {
            double v = informat(s);
            pos.setIndex(source.length());
            return Double.valueOf(v);
        }
        catch (ParseException e)
        {
            // On failure the error index is where parsing began and null is returned, so a
            // caller's Format.parseObject(String) reports the error there.
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
    }
}
