package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * A boolean property of a query that changes how it is generated or what it returns.
 */
public final class BusinessQueryProperty extends PersistentFormType
{
    private static final long serialVersionUID = 1L;

    /** Return each distinct row once (SELECT DISTINCT). */
    public static final BusinessQueryProperty RETURN_DISTINCT_VALUES = new BusinessQueryProperty("returnDistinctValues", false);

    /** Return raw values rather than formatted ones. */
    public static final BusinessQueryProperty RETURN_UNFORMATTED_DATA = new BusinessQueryProperty("returnUnformattedData", false);

    /** Leave out of an OLAP result the rows and columns that have no data (NON EMPTY). */
    public static final BusinessQueryProperty EXCLUDE_EMPTY_DATA = new BusinessQueryProperty("excludeEmptyData", true);

    /** Make temporary tables as views rather than as tables. */
    public static final BusinessQueryProperty TEMP_IS_VIEW = new BusinessQueryProperty("tempIsView", false);

    /** Write set operation data selections inline rather than as temporary tables. */
    public static final BusinessQueryProperty INLINE_SETOPERATIONDATASELECTION = new BusinessQueryProperty("inlineSetOperationDataSelection", false);

    /** The effective result items of a look-through data selection leave out the parent's. */
    public static final BusinessQueryProperty EFFECTIVE_RESULT_ITEMS_IGNORE_PARENT_ITEMS = new BusinessQueryProperty("effectiveResultItemsIgnoreParentItems", false);

    /** Ignore OLAP drill up steps when reading the values of a by-group. */
    public static final BusinessQueryProperty BUSINESS_QUERY_OLAP_DRILLUP_IGNORED_WHEN_GETTING_BYGROUP_VALUES =
        new BusinessQueryProperty("olapDrillUpIgnoredWhenGettingByGroupValues", false);

    private final boolean _defaultValue;

    /** The persistent form is the name of the property in persisted queries. */
    private BusinessQueryProperty(String persistentForm, boolean defaultValue)
    {
        super(persistentForm);
        _defaultValue = defaultValue;
    }

    public static List values()
    {
        return values(BusinessQueryProperty.class);
    }

    public boolean getDefaultValue()
    {
        return _defaultValue;
    }
}
