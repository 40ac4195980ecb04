package com.ralnoro.iquery.metadata.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The kind of a join between two data sources.
 */
public final class JoinType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final List s_values = new ArrayList();

    public static final JoinType INNER = new JoinType("INNER");

    public static final JoinType LEFT = new JoinType("LEFT");

    public static final JoinType RIGHT = new JoinType("RIGHT");

    public static final JoinType FULL = new JoinType("FULL");

    private final String m_name;

    private JoinType(String name)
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
    public static JoinType fromPersistentForm(String name)
    {
        for (Iterator it = s_values.iterator(); it.hasNext();)
        {
            JoinType value = (JoinType) it.next();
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
