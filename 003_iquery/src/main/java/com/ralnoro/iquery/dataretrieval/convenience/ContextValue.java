package com.ralnoro.iquery.dataretrieval.convenience;

import com.ralnoro.iquery.metadata.business.DataItem;

/**
 * A value of a data item that a drill into hidden values keeps as context (it becomes a filter of the
 * detail query), formatted or not.
 */
public class ContextValue
{
    private final DataItem _item;
    private final Object _data;
    private final boolean _formatted;

    public ContextValue(DataItem item, Object data, boolean formatted)
    {
        _item = item;
        _data = data;
        _formatted = formatted;
    }

    public DataItem getItem()
    {
        return _item;
    }

    public Object getData()
    {
        return _data;
    }

    public boolean isFormatted()
    {
        return _formatted;
    }

    public String toString()
    {
        return _item.getLabel() + "=" + _data + (_formatted ? " (formatted)" : "");
    }
}
