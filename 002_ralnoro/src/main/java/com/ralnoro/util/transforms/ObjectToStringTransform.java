package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;
import com.ralnoro.util.ValueItem;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes any value as text: null as the null string, a missing value as the dot
 * string, a ValueItem as its label, and, when a locale is given, numbers and
 * dates in the forms of that locale.
 */
public class ObjectToStringTransform implements TransformInterface
{
    public static final ObjectToStringTransform defaultInstance = new ObjectToStringTransform();

    private final Locale m_locale;
    private String m_nullString = "";
    private String m_dotString = ".";

    public ObjectToStringTransform()
    {
        this(null);
    }

    public ObjectToStringTransform(Locale locale)
    {
        m_locale = locale;
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    public void setNullString(String nullString)
    {
        m_nullString = nullString;
    }

    /** The text written for the missing value. */
    public String getDotString()
    {
        return m_dotString;
    }

    public Object transform(Object value)
    {
        if (value == null)
            return m_nullString;
        if (value instanceof MissingValues)
            return value == MissingValues.Dot ? m_dotString : MissingValues.toQueryString((MissingValues) value);
        if (value instanceof ValueItem)
            return ((ValueItem) value).getLabel();
        if (value instanceof String)
            return value;
        if (m_locale != null)
        {
            if (value instanceof Number)
            {
                NumberFormat nf = NumberFormat.getInstance(m_locale);
                nf.setMaximumFractionDigits(15);
                return nf.format(value);
            }
            if (value instanceof java.sql.Time)
                return DateFormat.getTimeInstance(DateFormat.MEDIUM, m_locale).format((Date) value);
            if (value instanceof java.sql.Timestamp)
                return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, m_locale).format((Date) value);
            if (value instanceof Date)
                return DateFormat.getDateInstance(DateFormat.SHORT, m_locale).format((Date) value);
        }
        return value.toString();
    }
}
