package com.ralnoro.iquery.metadata.business;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The cardinality of a join, or whether it is merely allowed.
 */
public final class JoinRelationshipType implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final List s_values = new ArrayList();

    public static final JoinRelationshipType ALLOWED = new JoinRelationshipType("ALLOWED");

    public static final JoinRelationshipType ONE_TO_ONE = new JoinRelationshipType("ONE_TO_ONE");

    public static final JoinRelationshipType ONE_TO_MANY = new JoinRelationshipType("ONE_TO_MANY");

    public static final JoinRelationshipType MANY_TO_ONE = new JoinRelationshipType("MANY_TO_ONE");

    public static final JoinRelationshipType MANY_TO_MANY = new JoinRelationshipType("MANY_TO_MANY");

    private final String m_name;

    private JoinRelationshipType(String name)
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
    public static JoinRelationshipType fromPersistentForm(String name)
    {
        for (Iterator it = s_values.iterator(); it.hasNext();)
        {
            JoinRelationshipType value = (JoinRelationshipType) it.next();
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
