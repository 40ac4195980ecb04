/*
 * Typesafe enumeration of what a data item can do: its sort directions and its usages, plus FILTER
 * and SORT, which a DataItem can be asked about through isActionSupported. Each constant adds
 * itself to the PersistentFormType list for this class as the class loads. As a result, values()
 * lists the constants in declaration order, and fromPersistentForm finds one by scanning that list
 * for its exact name.
 */
package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * What can be done with a data item: its usage in a query and its sort direction.
 */
public final class DataItemActionType extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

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

    /**
     * Because the constructor is private, every value is declared here, and a deserialized value
     * is swapped back to its declared instance through readResolve.
     */
    private DataItemActionType(String name)
    {
        super(name);
    }

    /** All the values, in declaration order. */
    public static List values()
    {
        return values(DataItemActionType.class);
    }

    /** The value of the persistent form (the name), or null. */
    public static DataItemActionType fromPersistentForm(String name)
    {
        // The match is exact and case-sensitive: "sort_ascending" or a null name returns null, not
        // SORT_ASCENDING.
        return (DataItemActionType) fromPersistentForm(DataItemActionType.class, name);
    }
}
