package com.ralnoro.iquery.dataretrieval.convenience;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.util.Logger;

/**
 * By group filters: the member filters a report adds to run the query once for each member of a
 * group. They are told apart by their label, which starts with BY_GROUP_PREFIX; the suffix
 * TOTAL_SUFFIX asks for the group's total too.
 */
public final class ByGroupCreator
{
    public static final String BY_GROUP_PREFIX = "_BYGROUP_";
    public static final String TOTAL_SUFFIX = "_WITHTOTAL";

    private ByGroupCreator()
    {
    }

    public static boolean isByGroupFilter(BusinessQuery query, FilterItem filter)
    {
        try
        {
            String label = filter.getLabel();
            return label != null && label.startsWith(BY_GROUP_PREFIX);
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), ByGroupCreator.class, e);
            return false;
        }
    }

    public static boolean isTotalIncluded(FilterItem filter)
    {
        try
        {
            String label = filter.getLabel();
            return label != null && label.startsWith(BY_GROUP_PREFIX) && label.endsWith(TOTAL_SUFFIX);
        }
        catch (Exception e)
        {
            Logger.error(e.getLocalizedMessage(), ByGroupCreator.class, e);
            return false;
        }
    }
}
