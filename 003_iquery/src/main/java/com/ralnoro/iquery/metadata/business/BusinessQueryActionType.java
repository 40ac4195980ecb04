package com.ralnoro.iquery.metadata.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * What can be done with a query: sort an axis, filter, rank.
 */
public final class BusinessQueryActionType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final List s_values = new ArrayList();

    public static final BusinessQueryActionType SORT_NONE = new BusinessQueryActionType("SORT_NONE");

    public static final BusinessQueryActionType SORT_ASCENDING = new BusinessQueryActionType("SORT_ASCENDING");

    public static final BusinessQueryActionType SORT_DESCENDING = new BusinessQueryActionType("SORT_DESCENDING");

    public static final BusinessQueryActionType SORT_HIERARCHICAL_ASCENDING = new BusinessQueryActionType("SORT_HIERARCHICAL_ASCENDING");

    public static final BusinessQueryActionType SORT_HIERARCHICAL_DESCENDING = new BusinessQueryActionType("SORT_HIERARCHICAL_DESCENDING");

    public static final BusinessQueryActionType FILTER_ITEM = new BusinessQueryActionType("FILTER_ITEM");

    public static final BusinessQueryActionType RANK = new BusinessQueryActionType("RANK");

    public static final BusinessQueryActionType TOTAL = new BusinessQueryActionType("TOTAL");

    private final String m_name;

    private BusinessQueryActionType(String name)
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
    public static BusinessQueryActionType fromPersistentForm(String name)
    {
        for (Iterator it = s_values.iterator(); it.hasNext();)
        {
            BusinessQueryActionType value = (BusinessQueryActionType) it.next();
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
