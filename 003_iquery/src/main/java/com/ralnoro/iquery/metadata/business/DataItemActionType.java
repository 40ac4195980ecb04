package com.ralnoro.iquery.metadata.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * What can be done with a data item: its usage in a query and its sort direction.
 */
public final class DataItemActionType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final List s_values = new ArrayList();

    public static final DataItemActionType SORT_NONE = new DataItemActionType("SORT_NONE");

    public static final DataItemActionType SORT_ASCENDING = new DataItemActionType("SORT_ASCENDING");

    public static final DataItemActionType SORT_DESCENDING = new DataItemActionType("SORT_DESCENDING");

    public static final DataItemActionType SORT_HIERARCHICAL_ASCENDING = new DataItemActionType("SORT_HIERARCHICAL_ASCENDING");

    public static final DataItemActionType SORT_HIERARCHICAL_DESCENDING = new DataItemActionType("SORT_HIERARCHICAL_DESCENDING");

    public static final DataItemActionType USAGE_DETAIL = new DataItemActionType("USAGE_DETAIL");

    public static final DataItemActionType USAGE_CATEGORY = new DataItemActionType("USAGE_CATEGORY");

    public static final DataItemActionType USAGE_AGGREGATE = new DataItemActionType("USAGE_AGGREGATE");

    public static final DataItemActionType USAGE_ANALYSIS = new DataItemActionType("USAGE_ANALYSIS");

    public static final DataItemActionType FILTER = new DataItemActionType("FILTER");

    public static final DataItemActionType SORT = new DataItemActionType("SORT");

    private final String m_name;

    private DataItemActionType(String name)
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
    public static DataItemActionType fromPersistentForm(String name)
    {
        for (Iterator it = s_values.iterator(); it.hasNext();)
        {
            DataItemActionType value = (DataItemActionType) it.next();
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
