package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * How the totals of an OLAP query are computed: from the cube or from the visible values.
 */
public final class BusinessQueryTotalModeType extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

    public static final BusinessQueryTotalModeType CUBE_VALUES = new BusinessQueryTotalModeType("CUBE_VALUES");

    public static final BusinessQueryTotalModeType VISUAL_VALUES = new BusinessQueryTotalModeType("VISUAL_VALUES");

    private BusinessQueryTotalModeType(String name)
    {
        super(name);
    }

    /** All the values, in declaration order. */
    public static List values()
    {
        return values(BusinessQueryTotalModeType.class);
    }

    /** The value of the persistent form (the name), or null. */
    public static BusinessQueryTotalModeType fromPersistentForm(String name)
    {
        return (BusinessQueryTotalModeType) fromPersistentForm(BusinessQueryTotalModeType.class, name);
    }
}
