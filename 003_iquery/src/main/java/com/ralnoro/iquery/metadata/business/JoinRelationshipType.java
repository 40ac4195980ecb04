package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * The cardinality of a join, or whether it is merely allowed.
 */
public final class JoinRelationshipType extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

    public static final JoinRelationshipType ALLOWED = new JoinRelationshipType("ALLOWED");

    public static final JoinRelationshipType ONE_TO_ONE = new JoinRelationshipType("ONE_TO_ONE");

    public static final JoinRelationshipType ONE_TO_MANY = new JoinRelationshipType("ONE_TO_MANY");

    public static final JoinRelationshipType MANY_TO_ONE = new JoinRelationshipType("MANY_TO_ONE");

    public static final JoinRelationshipType MANY_TO_MANY = new JoinRelationshipType("MANY_TO_MANY");

    private JoinRelationshipType(String name)
    {
        super(name);
    }

    /** All the values, in declaration order. */
    public static List values()
    {
        return values(JoinRelationshipType.class);
    }

    /** The value of the persistent form (the name), or null. */
    public static JoinRelationshipType fromPersistentForm(String name)
    {
        return (JoinRelationshipType) fromPersistentForm(JoinRelationshipType.class, name);
    }
}
