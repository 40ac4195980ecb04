package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

/**
 * The values are a fixed list of LookupValue objects.
 */
public class LookupList implements Lookup
{
    private final List _values;

    public LookupList(List values)
    {
        _values = values == null ? new ArrayList() : new ArrayList(values);
    }

    /** The LookupValue objects. */
    public List getValuesList()
    {
        return new ArrayList(_values);
    }

    public String toString()
    {
        return "LookupList" + _values;
    }
}
