package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

/**
 * The values are a fixed list of LookupValue objects.
 */
public class LookupList implements Lookup
{
    private final List m_values;

    public LookupList(List values)
    {
        m_values = values == null ? new ArrayList() : new ArrayList(values);
    }

    /** The LookupValue objects. */
    public List getValuesList()
    {
        return new ArrayList(m_values);
    }

    public String toString()
    {
        return "LookupList" + m_values;
    }
}
