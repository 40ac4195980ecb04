package com.ralnoro.iquery.dataretrieval.convenience;

import com.ralnoro.iquery.metadata.business.DataItem;

/**
 * A value of a data item that a drill into hidden values keeps as context (it becomes a filter of the
 * detail query), formatted or not.
 */
public class ContextValue
{
    private final DataItem m_item;
    private final Object m_data;
    private final boolean m_formatted;

    public ContextValue(DataItem item, Object data, boolean formatted)
    {
        m_item = item;
        m_data = data;
        m_formatted = formatted;
    }

    public DataItem getItem()
    {
        return m_item;
    }

    public Object getData()
    {
        return m_data;
    }

    public boolean isFormatted()
    {
        return m_formatted;
    }

    public String toString()
    {
        return m_item.getLabel() + "=" + m_data + (m_formatted ? " (formatted)" : "");
    }
}
