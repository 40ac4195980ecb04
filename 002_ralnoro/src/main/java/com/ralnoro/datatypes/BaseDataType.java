package com.ralnoro.datatypes;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.util.ValueItem;

import java.util.Locale;

/**
 * What all the data types share: null, missing and special values pass through,
 * a ValueItem stands for its value, and "." in text is the missing value.
 */
abstract class BaseDataType implements DataTypeInterface
{
    public Object coerceValue(Object value, Locale locale)
    {
        if (value instanceof ValueItem)
            value = ((ValueItem) value).getValue();
        if (value == null || value instanceof MissingValues || value instanceof SpecialValues)
            return value;
        if (locale == null)
            locale = Locale.getDefault();
        if (value instanceof String)
        {
            String s = ((String) value).trim();
            if (s.length() == 0)
                return null;
            if (s.equals("."))
                return MissingValues.Dot;
            return parse(s, locale);
        }
        return convert(value, locale);
    }

    public String getDisplayString(Object value, Locale locale)
    {
        if (locale == null)
            locale = Locale.getDefault();
        Object v = coerceValue(value, locale);
        if (v == null)
            return "";
        if (v instanceof MissingValues)
            return MissingValues.toDisplayString((MissingValues) v, locale);
        if (v instanceof SpecialValues)
            return SpecialValues.toDisplayString((SpecialValues) v, locale);
        return format(v, locale);
    }

    public String getValueAsString(Object value, Locale locale)
    {
        if (locale == null)
            locale = Locale.getDefault();
        Object v = coerceValue(value, locale);
        if (v == null)
            return "";
        if (v instanceof MissingValues)
            return MissingValues.toQueryString((MissingValues) v);
        if (v instanceof SpecialValues)
            return ((SpecialValues) v).getName();
        return format(v, locale);
    }

    /** Reads non-empty text; throws IllegalArgumentException when it is no value of the type. */
    protected abstract Object parse(String text, Locale locale);

    /** Converts an object that is not text; throws IllegalArgumentException when it cannot. */
    protected abstract Object convert(Object value, Locale locale);

    /** The text of a value of the type. */
    protected abstract String format(Object value, Locale locale);
}
