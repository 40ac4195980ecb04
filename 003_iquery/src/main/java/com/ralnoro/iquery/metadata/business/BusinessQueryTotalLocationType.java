package com.ralnoro.iquery.metadata.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Where totals are placed on the axes of an OLAP query.
 */
public final class BusinessQueryTotalLocationType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final List s_values = new ArrayList();

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_BOTTOM_COLUMN_RIGHT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_BOTTOM_COLUMN_RIGHT");

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_TOP_COLUMN_LEFT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_TOP_COLUMN_LEFT");

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_TOP_COLUMN_RIGHT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_TOP_COLUMN_RIGHT");

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_BOTTOM_COLUMN_LEFT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_BOTTOM_COLUMN_LEFT");

    private final String m_name;

    private BusinessQueryTotalLocationType(String name)
    {
        m_name = name;
        s_values.add(this);
    }

    /** All the values, in declaration order. */
    public static List values()
    {
        return Collections.unmodifiableList(s_values);
    }

    /** The value of the persistent form (the name), or null. */
    public static BusinessQueryTotalLocationType fromPersistentForm(String name)
    {
        for (Iterator it = s_values.iterator(); it.hasNext();)
        {
            BusinessQueryTotalLocationType value = (BusinessQueryTotalLocationType) it.next();
            if (value.m_name.equals(name))
                return value;
        }
        return null;
    }

    public String getPersistentForm()
    {
        return m_name;
    }

    private Object readResolve()
    {
        return fromPersistentForm(m_name);
    }

    public String toString()
    {
        return m_name;
    }
}
