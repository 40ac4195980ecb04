package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * Where totals are placed on the axes of an OLAP query.
 */
public final class BusinessQueryTotalLocationType extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_BOTTOM_COLUMN_RIGHT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_BOTTOM_COLUMN_RIGHT");

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_TOP_COLUMN_LEFT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_TOP_COLUMN_LEFT");

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_TOP_COLUMN_RIGHT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_TOP_COLUMN_RIGHT");

    public static final BusinessQueryTotalLocationType TOTAL_TOTAL_ROW_BOTTOM_COLUMN_LEFT = new BusinessQueryTotalLocationType("TOTAL_TOTAL_ROW_BOTTOM_COLUMN_LEFT");

    private BusinessQueryTotalLocationType(String name)
    {
        super(name);
    }

    /** All the values, in declaration order. */
    public static List values()
    {
        return values(BusinessQueryTotalLocationType.class);
    }

    /** The value of the persistent form (the name), or null. */
    public static BusinessQueryTotalLocationType fromPersistentForm(String name)
    {
        return (BusinessQueryTotalLocationType) fromPersistentForm(BusinessQueryTotalLocationType.class, name);
    }
}
