/*
 * Turns the text of a date field into a value and back. Reading tries the steps in order: blank
 * text gives null, then the supported special values by name, then the date format with the whole
 * text consumed, then the data type's own coercion. Anything left over raises a ParseException.
 * Writing picks the display text by the value's class. The special values in use can be swapped
 * later without rebuilding the formatter.
 */
package com.ralnoro.swing.visuals;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.ValueItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;

import javax.swing.text.DefaultFormatter;

/**
 * Reads and writes the text of a date field: dates in the given date format (or
 * anything the data type accepts), and the special values the field supports
 * (all values, other values) by their display names.
 */
public class DateFormatter extends DefaultFormatter
{
    /**
     * May be null, in which case text is left to the data type.
     */
    protected DateFormat format;
    protected DataTypeInterface dataType;
    /**
     * When null, no special values are recognised.
     */
    protected SupportedSpecialValues specialValues;
    protected Locale locale;

    public DateFormatter(DateFormat format, DataTypeInterface dataType, SupportedSpecialValues specialValues, Locale locale)
    {
        super();
        this.format = format;
        this.dataType = dataType;
        this.specialValues = specialValues;
        // A null locale falls back to the default, so later code never passes null on.
        this.locale = (locale == null) ? Locale.getDefault() : locale;
        // Insert mode, so typing adds characters instead of replacing them.
        setOverwriteMode(false);
    }

    public void setSupportedSpecialValues(SupportedSpecialValues specialValues)
    {
        this.specialValues = specialValues;
    }

    public Object stringToValue(String string) throws ParseException
    {
        String text = (string == null) ? "" : string.trim(); //$NON-NLS-1$
        if (text.length() == 0) {
            return null;
        }
        // Special values are checked before the date format, so their names never reach the date
        // parser.
        if (specialValues != null) {
            if (specialValues.isAllSupported() && matches(text, SpecialValues.ALL)) {
                return SpecialValues.ALL;
            }
            if (specialValues.isOtherSupported() && matches(text, SpecialValues.OTHER)) {
                return SpecialValues.OTHER;
            }
        }
        if (format != null) {
            // The position-taking parse returns null instead of throwing. Requiring the index to
            // reach the end rejects a date followed by extra characters, which then goes to the
            // data type.
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        if (dataType != null) {
            try {
                Object value = dataType.coerceValue(text, locale);
                // A null result falls through to the ParseException at the end.
                if (value != null) {
                    return value;
                }
            }
            catch (RuntimeException e) {
                // Runtime failures of the data type are rethrown as a ParseException at offset 0,
                // keeping the cause.
                ParseException pe = new ParseException(text, 0);
                pe.initCause(e);
                throw pe;
            }
        }
        throw new ParseException(text, 0);
    }

    private boolean matches(String text, SpecialValues value)
    {
        // Accepts either the localised display string or the value's name, ignoring case.
        return text.equalsIgnoreCase(SpecialValues.toDisplayString(value, locale)) || text.equalsIgnoreCase(value.getName());
    }

    public String valueToString(Object value) throws ParseException
    {
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        // Value items show their localised label rather than their value.
        if (value instanceof ValueItem) {
            return ((ValueItem) value).getLabel(locale);
        }
        if (value instanceof SpecialValues) {
            return SpecialValues.toDisplayString((SpecialValues) value, locale);
        }
        if (value instanceof MissingValues) {
            return MissingValues.toDisplayString((MissingValues) value, locale);
        }
        // Dates are formatted by the field's format only when it has one; otherwise they go to the
        // data type like any other value.
        if (value instanceof Date && format != null) {
            return format.format((Date) value);
        }
        if (dataType != null) {
            String s = dataType.getValueAsString(value, locale);
            return (s == null) ? "" : s; //$NON-NLS-1$
        }
        return value.toString();
    }
}
