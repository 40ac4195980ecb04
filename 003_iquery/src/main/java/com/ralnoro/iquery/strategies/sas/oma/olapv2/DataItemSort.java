/*
 * Maps sort direction names to MDX ORDER keywords, and wraps a data item's expression in ORDER by
 * the caption of the current member named by the item's MEMBERNAME value.
 */
package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPItemType;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

/**
 * The sort of a data item's members by their captions: ASC/DESC keep the hierarchy, BASC/BDESC break it.
 */
public final class DataItemSort
{
    private DataItemSort()
    {
    }

    /** The ORDER keyword of a sort direction, or null for no sort. */
    static String keyword(Object direction)
    {
        // String.valueOf turns a null direction into "null", which matches no case, so the result
        // is no sort.
        String d = String.valueOf(direction);
        // The plain directions map to BASC/BDESC, and only the hierarchical ones map to ASC/DESC.
        if (d.equals("SORT_ASCENDING"))
            return "BASC";
        if (d.equals("SORT_DESCENDING"))
            return "BDESC";
        if (d.equals("SORT_HIERARCHICAL_ASCENDING"))
            return "ASC";
        if (d.equals("SORT_HIERARCHICAL_DESCENDING"))
            return "DESC";
        return null;
    }

    public static String generateMDX(String expression, DataItem item, DataSelection model, OLAPValues values)
        throws GenerationException
    {
        if (expression == null || expression.length() == 0)
            return expression;
        String keyword = keyword(item.getSortDirection());
        if (keyword == null)
            return expression;
        // If the item has no MEMBERNAME value, or it is empty, the expression is returned
        // unsorted.
        Object hierarchy = values.getOLAPValue(item, OLAPItemType.MEMBERNAME);
        if (hierarchy == null || hierarchy.toString().length() == 0)
            return expression;
        // Example: expression [Geo].[City].Members, MEMBERNAME [Geo] and SORT_ASCENDING give
        // ORDER({[Geo].[City].Members}, [Geo].CURRENTMEMBER.CAPTION, BASC).
        return "ORDER({" + expression + "}, " + hierarchy + ".CURRENTMEMBER.CAPTION, " + keyword + ")";
    }
}
