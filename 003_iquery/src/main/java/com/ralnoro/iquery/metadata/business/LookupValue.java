package com.ralnoro.iquery.metadata.business;

/**
 * A value of a lookup list: the raw value, the formatted value shown to users, and whether
 * the raw value is written quoted (a character value).
 */
public class LookupValue
{
    private final String _unformatted;

    private final String _formatted;

    private final boolean _quoted;

    public LookupValue(String unformattedValue, String formattedValue, boolean quoted)
    {
        _unformatted = unformattedValue;
        _formatted = formattedValue == null ? unformattedValue : formattedValue;
        _quoted = quoted;
    }

    public String getUnformattedValue()
    {
        return _unformatted;
    }

    public String getFormattedValue()
    {
        return _formatted;
    }

    public boolean isQuoted()
    {
        return _quoted;
    }

    public String toString()
    {
        return _formatted;
    }
}
