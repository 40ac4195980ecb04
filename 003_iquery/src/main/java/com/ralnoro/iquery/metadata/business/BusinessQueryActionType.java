/*
 * A fixed set of eight query actions built on PersistentFormType; values and fromPersistentForm
 * pass this class to the base lookups.
 */
package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * What can be done with a query: sort an axis, filter, rank.
 */
public final class BusinessQueryActionType extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

    public static final BusinessQueryActionType SORT_NONE = new BusinessQueryActionType("SORT_NONE");

    public static final BusinessQueryActionType SORT_ASCENDING = new BusinessQueryActionType("SORT_ASCENDING");

    public static final BusinessQueryActionType SORT_DESCENDING = new BusinessQueryActionType("SORT_DESCENDING");

    public static final BusinessQueryActionType SORT_HIERARCHICAL_ASCENDING = new BusinessQueryActionType("SORT_HIERARCHICAL_ASCENDING");

    public static final BusinessQueryActionType SORT_HIERARCHICAL_DESCENDING = new BusinessQueryActionType("SORT_HIERARCHICAL_DESCENDING");

    public static final BusinessQueryActionType FILTER_ITEM = new BusinessQueryActionType("FILTER_ITEM");

    public static final BusinessQueryActionType RANK = new BusinessQueryActionType("RANK");

    public static final BusinessQueryActionType TOTAL = new BusinessQueryActionType("TOTAL");

    /**
     * The constructor is private, so only the eight constants above exist.
     */
    private BusinessQueryActionType(String name)
    {
        super(name);
    }

    /** All the values, in declaration order. */
    public static List values()
    {
        return values(BusinessQueryActionType.class);
    }

    /** The value of the persistent form (the name), or null. */
    public static BusinessQueryActionType fromPersistentForm(String name)
    {
        // The base lookup is typed Object-like and is cast here; the class passed in is what
        // restricts it to these constants.
        return (BusinessQueryActionType) fromPersistentForm(BusinessQueryActionType.class, name);
    }
}
