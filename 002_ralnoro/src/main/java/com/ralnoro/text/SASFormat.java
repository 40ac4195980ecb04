/*
 * Formats values with a SAS format name and reads formatted text back, as a java.text.Format.
 * getInstance splits the name with a regular expression into a dollar sign, a family, a width and
 * decimals. It then checks the family, fills in default widths, and builds either this class or
 * SASDateTimeFormat. format handles missing values and padding and calls formatValue for the text
 * of a numeric value; SASDateTimeFormat overrides formatValue. parseObject reads back the numeric
 * and character forms.
 */
package com.ralnoro.text;

import com.ralnoro.MissingValues;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SAS format, named as in SAS code: <code>w.d</code>, <code>BESTw.</code>,
 * <code>COMMAw.d</code>, <code>DOLLARw.d</code>, <code>PERCENTw.d</code>,
 * <code>Ew.</code>, <code>Zw.d</code>, <code>$w.</code> or <code>$CHARw.</code>,
 * and the date, time and datetime formats of {@link SASDateTimeFormat}.
 * Numbers are right-aligned and text left-aligned in the width w; a missing
 * value shows as ".".
 */
public class SASFormat extends Format
{
    private static final long serialVersionUID = 1L;

    /**
     * The groups are an optional "$", a family of letters or underscores, the width digits and,
     * after the dot, the decimal digits. "COMMA12.2" splits into "", "COMMA", "12", "2", and
     * "10.2" has an empty family. The reluctant family group stops before the digits, so "E10."
     * gives family "E".
     */
    private static final Pattern NAME = Pattern.compile("(\\$?)([A-Z_]*?)(\\d*)\\.(\\d*)");

    private final String m_name;
    private final String m_family;
    private final int m_width;
    private final int m_decimals;
    private final boolean m_character;

    /**
     * Only getInstance and the subclass build formats, so the family and width have already been
     * checked when they arrive here.
     */
    protected SASFormat(String name, String family, int width, int decimals, boolean character)
    {
        m_name = name;
        m_family = family;
        m_width = width;
        m_decimals = decimals;
        m_character = character;
    }

    /**
     * Returns the format of the given name, e.g. "COMMA12.2" or "DATE9."; no name (null or blank) means
     * no format, which for numbers is SAS's default BEST12.
     * @throws IllegalArgumentException when the name is not one of a known format
     */
    public static SASFormat getInstance(String name)
    {
        // A blank name stands for BEST12., the default format for numbers.
        if (name == null || name.trim().length() == 0)
            name = "BEST12.";
        String text = name.trim().toUpperCase(Locale.ROOT);
        // A name without a dot, such as "BEST", gets one so that the pattern can match. The stored
        // name is this upper-cased text, so "comma12.2" is named "COMMA12.2".
        if (text.indexOf('.') < 0)
            text = text + ".";
        Matcher m = NAME.matcher(text);
        if (!m.matches())
            throw new IllegalArgumentException("Invalid SAS format: " + name);
        boolean character = m.group(1).length() > 0;
        String family = m.group(2);
        // A missing width is -1 here and is replaced below: 8 for text, 12 for BEST and E, and 6
        // for COMMA, DOLLAR, PERCENT and Z. Date families keep -1, and a plain w.d or Fw.d must
        // give a width or is rejected.
        int width = m.group(3).length() > 0 ? Integer.parseInt(m.group(3)) : -1;
        int decimals = m.group(4).length() > 0 ? Integer.parseInt(m.group(4)) : 0;
        if (character)
        {
            if (!family.equals("") && !family.equals("CHAR"))
                throw new IllegalArgumentException("Unknown SAS format: " + name);
            // Decimals are ignored for text formats.
            return new SASFormat(text, family, width < 0 ? 8 : width, 0, true);
        }
        if (SASDateTimeFormat.isDateTimeFamily(family))
            return new SASDateTimeFormat(text, family, width);
        switch (family)
        {
            case "":
            case "F":
                if (width < 0)
                    throw new IllegalArgumentException("Invalid SAS format: " + name);
                break;
            case "BEST":
            case "E":
                if (width < 0)
                    width = 12;
                break;
            case "COMMA":
            case "DOLLAR":
            case "PERCENT":
            case "Z":
                if (width < 0)
                    width = 6;
                break;
            default:
                throw new IllegalArgumentException("Unknown SAS format: " + name);
        }
        return new SASFormat(text, family, width, decimals, false);
    }

    /** The name of the format as given in SAS code, e.g. "COMMA12.2". */
    public String getName()
    {
        return m_name;
    }

    public boolean isCharacterFormat()
    {
        return m_character;
    }

    /** The width w, or -1 when the name gives none. */
    public int getWidth()
    {
        return m_width;
    }

    /**
     * Null, a MissingValues constant and a NaN Double or Float all count as missing; a missing
     * numeric value shows as ".".
     */
    protected static boolean isMissing(Object value)
    {
        return value == null || value instanceof MissingValues
            || (value instanceof Double && ((Double) value).isNaN())
            || (value instanceof Float && ((Float) value).isNaN());
    }

    public StringBuffer format(Object value, StringBuffer toAppendTo, FieldPosition pos)
    {
        if (m_character)
        {
            // A character format shows null and missing constants as empty text, cuts longer text
            // to the width and pads on the right. For example, "ABCDEFGHIJ" under $8. gives
            // "ABCDEFGH".
            String s = (value == null || value instanceof MissingValues) ? "" : value.toString();
            if (m_width > 0 && s.length() > m_width)
                s = s.substring(0, m_width);
            toAppendTo.append(s);
            for (int i = s.length(); i < m_width; i++)
                toAppendTo.append(' ');
            return toAppendTo;
        }
        String s = isMissing(value) ? "." : formatValue(value);
        // Numbers are padded on the left, and text longer than the width is appended whole. For
        // example, 1234.5 under 8.1 gives "  1234.5".
        for (int i = s.length(); i < m_width; i++)
            toAppendTo.append(' ');
        return toAppendTo.append(s);
    }

    /** The text of a non-missing value, without the padding to the width. */
    protected String formatValue(Object value)
    {
        double v = toDouble(value);
        // Infinity has no SAS form, so it shows as "Inf" or "-Inf" in every numeric family.
        if (Double.isInfinite(v))
            return v > 0 ? "Inf" : "-Inf";
        switch (m_family)
        {
            case "BEST":
                return best(v, m_width);
            case "E":
                // Width 12 gives "%.5E", so 12345.678 shows as "1.23457E+04"; a width of 7 or less
                // gives no decimals.
                return String.format(Locale.ROOT, "%." + Math.max(0, m_width - 7) + "E", v);
            case "Z":
                // The result is zero-padded to the full width: 42 under Z6. gives "000042".
                return String.format(Locale.ROOT, "%0" + m_width + "." + m_decimals + "f", v);
            case "COMMA":
                return grouped(v, m_decimals);
            case "DOLLAR":
                // The minus sign goes before the dollar sign: -1234.5 under DOLLAR10.2 gives
                // "-$1,234.50".
                return (v < 0 ? "-$" : "$") + grouped(Math.abs(v), m_decimals);
            case "PERCENT":
            {
                String p = fixed(Math.abs(v) * 100, m_decimals) + "%";
                // A negative percent goes in parentheses: -0.125 under PERCENT8.1 gives "(12.5%)".
                return v < 0 ? "(" + p + ")" : p;
            }
            default:
                return fixed(v, m_decimals);
        }
    }

    /**
     * A value that is not a Number is parsed from its trimmed string, so "3.5" formats like 3.5;
     * other text throws IllegalArgumentException. format passes only values that isMissing
     * rejected, so the value here is not null.
     */
    protected static double toDouble(Object value)
    {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try
        {
            return Double.parseDouble(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Cannot format as a number: " + value);
        }
    }

    private static String fixed(double v, int decimals)
    {
        // BigDecimal.valueOf rounds the shortest decimal text of the double, so 0.125 to two
        // decimals gives "0.13". toPlainString never uses an exponent.
        return BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    private static String grouped(double v, int decimals)
    {
        StringBuilder p = new StringBuilder("#,##0");
        if (decimals > 0)
        {
            p.append('.');
            for (int i = 0; i < decimals; i++)
                p.append('0');
        }
        // ROOT symbols keep "," for grouping and "." for decimals whatever the default locale is;
        // 1234567.891 with two decimals gives "1,234,567.89".
        DecimalFormat df = new DecimalFormat(p.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(v);
    }

    /** The most precise form of v that fits the width, as the BEST format does. */
    private static String best(double v, int width)
    {
        // A whole number below 1e15 is written without a fraction when it fits, e.g. 42.0 as "42".
        if (v == Math.rint(v) && Math.abs(v) < 1e15)
        {
            String s = Long.toString((long) v);
            if (s.length() <= width)
                return s;
        }
        String plain = BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
        if (plain.length() <= width)
            return plain;
        int intDigits = plain.indexOf('.') < 0 ? plain.length() : plain.indexOf('.');
        // room is the number of decimals left after the integer digits (a minus sign counts with
        // them) and the point. With width 6, 1234.5678 has intDigits 4 and room 1, which gives
        // "1234.6".
        int room = width - intDigits - 1;
        if (intDigits <= width && room >= 1 && Math.abs(v) >= 1e-3)
            return BigDecimal.valueOf(v).setScale(room, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        // Values whose integer part does not fit, and values below 0.001 whose digits would be
        // rounded away, fall back to scientific notation with width - 7 decimals.
        return String.format(Locale.ROOT, "%." + Math.max(0, width - 7) + "E", v);
    }

    /**
     * Reads a value written in this format: a Double for a numeric format
     * (a percent is divided by 100), the text itself for a character format.
     */
    public Object parseObject(String source, ParsePosition pos)
    {
        String s = source.substring(pos.getIndex());
        // Text for a character format is returned as given, spaces included.
        if (m_character)
        {
            pos.setIndex(source.length());
            return s;
        }
        String t = s.trim();
        if (t.equals("."))
        {
            pos.setIndex(source.length());
            return MissingValues.Dot;
        }
        // Parentheses, as PERCENT writes them for negatives, mark a negative value. "$", "," and
        // "%" are removed wherever they appear, so "(12.5%)" reads back as -0.125 and "-$1,234.50"
        // as -1234.5.
        boolean negative = t.startsWith("(") && t.endsWith(")");
        if (negative)
            t = t.substring(1, t.length() - 1);
        boolean percent = t.endsWith("%");
        t = t.replace("$", "").replace(",", "").replace("%", "").trim();
        try
        {
            double v = Double.parseDouble(t);
            if (percent)
                v /= 100;
            if (negative)
                v = -v;
            pos.setIndex(source.length());
            return Double.valueOf(v);
        }
        catch (NumberFormatException e)
        {
            // On failure the error index is where parsing began and null is returned, so
            // Format.parseObject(String) throws a ParseException.
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
    }

    public String toString()
    {
        return m_name;
    }
}
