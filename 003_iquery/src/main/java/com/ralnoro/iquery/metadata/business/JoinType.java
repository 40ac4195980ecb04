package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * The kind of a join between two data sources.
 */
public final class JoinType extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

    public static final JoinType INNER = new JoinType("INNER");

    public static final JoinType LEFT = new JoinType("LEFT");

    public static final JoinType RIGHT = new JoinType("RIGHT");

    public static final JoinType FULL = new JoinType("FULL");

    private JoinType(String name)
    {
        super(name);
    }

    /** All the values, in declaration order. */
    public static List values()
    {
        return values(JoinType.class);
    }

    /** The value of the persistent form (the name), or null. */
    public static JoinType fromPersistentForm(String name)
    {
        return (JoinType) fromPersistentForm(JoinType.class, name);
    }
}
