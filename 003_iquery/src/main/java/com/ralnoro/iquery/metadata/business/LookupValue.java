package com.ralnoro.iquery.metadata.business;

/**
 * A value of a lookup list: the raw value, the formatted value shown to users, and whether
 * the raw value is written quoted (a character value).
 */
public class LookupValue
{
    private final String m_unformatted;

    private final String m_formatted;

    private final boolean m_quoted;

    public LookupValue(String unformattedValue, String formattedValue, boolean quoted)
    {
        m_unformatted = unformattedValue;
        m_formatted = formattedValue == null ? unformattedValue : formattedValue;
        m_quoted = quoted;
    }

    public String getUnformattedValue()
    {
        return m_unformatted;
    }

    public String getFormattedValue()
    {
        return m_formatted;
    }

    public boolean isQuoted()
    {
        return m_quoted;
    }

    public String toString()
    {
        return m_formatted;
    }
}
