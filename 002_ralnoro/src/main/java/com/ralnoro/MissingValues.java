package com.ralnoro;

import com.ralnoro.util.RB;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;

/**
 * The SAS missing values: the numeric missing value "." and the character
 * missing value (a blank).
 */
public final class MissingValues implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The numeric missing value, written "." in SAS code. */
    public static final MissingValues Dot = new MissingValues("Dot", ".");

    /** The character missing value, a blank string in SAS code. */
    public static final MissingValues _BLANK_ = new MissingValues("_BLANK_", " ");

    private final String m_name;
    private final String m_queryString;

    private MissingValues(String name, String queryString)
    {
        m_name = name;
        m_queryString = queryString;
    }

    public String getName()
    {
        return m_name;
    }

    /** The text of the value in a SAS query: "." or " ". */
    public static String toQueryString(MissingValues value)
    {
        return value == null ? null : value.m_queryString;
    }

    /** The text a user sees for the value. */
    public static String toDisplayString(MissingValues value, Locale locale)
    {
        if (value == null)
            return null;
        return RB.getStringResource("MissingValues.", value.m_name + ".txt", locale);
    }

    public String toString()
    {
        return m_queryString;
    }

    private Object readResolve() throws ObjectStreamException
    {
        return "Dot".equals(m_name) ? Dot : _BLANK_;
    }
}
