package com.ralnoro.iquery.metadata.expr;

import java.io.Serializable;

/**
 * How two conditions combine: AND or OR.
 */
public final class ConditionalRelationType implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final ConditionalRelationType AND = new ConditionalRelationType("AND");

    public static final ConditionalRelationType OR = new ConditionalRelationType("OR");

    private final String m_name;

    private ConditionalRelationType(String name)
    {
        m_name = name;
    }

    public static ConditionalRelationType fromPersistentForm(String name)
    {
        if (OR.m_name.equalsIgnoreCase(name))
            return OR;
        if (AND.m_name.equalsIgnoreCase(name))
            return AND;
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

    /** The keyword: AND or OR. */
    public String toString()
    {
        return m_name;
    }
}
