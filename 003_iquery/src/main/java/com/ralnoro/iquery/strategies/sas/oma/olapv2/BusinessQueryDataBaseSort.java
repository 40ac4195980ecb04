/*
 * Wraps an axis set expression in an MDX ORDER call, sorted by the first usable key among the
 * role's sort criteria. The sort direction comes from DataItemSort.keyword, and keyOf turns each
 * criterion into a key. If there is no keyword or no non-empty key, the axis text is returned
 * unchanged.
 */
package com.ralnoro.iquery.strategies.sas.oma.olapv2;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXVariable;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPItemType;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

import java.util.List;
import java.util.Map;

/**
 * The sort of an axis by the values of the query's sort criteria (a measure, or a tuple of members of the
 * other axis), in the query's sort direction for the axis.
 */
public final class BusinessQueryDataBaseSort
{
    private BusinessQueryDataBaseSort()
    {
    }

    public static String generateMDX(String axis, DataSelection model, Role role, Map resultItemMap, List axisItems,
                                     String multipleMeasures, Map mdxClauseMap, boolean multiSortWithQueryFilter,
                                     boolean remainingDataSort, OLAPValues values, String specialSortedMeasure)
        throws GenerationException
    {
        // If the role has no recognised sort direction, keyword is null and the axis is returned
        // as it is.
        String keyword = DataItemSort.keyword(model.getSortDirection(role));
        if (keyword == null)
            return axis;
        // A special sorted measure, when given, takes precedence over the criteria. The loop runs
        // only while key is still null, so it stops at the first criterion that yields a key.
        String key = specialSortedMeasure;
        List criteria = model.getSortCriteria(role);
        for (int i = 0; key == null && criteria != null && i < criteria.size(); i++)
            key = keyOf(criteria.get(i), values);
        // An empty key also leaves the axis unsorted.
        if (key == null || key.length() == 0)
            return axis;
        // Example: axis " [Geo].Members " with key [Measures].[Sales] and keyword BDESC gives
        // ORDER({[Geo].Members}, [Measures].[Sales], BDESC).
        return "ORDER({" + axis.trim() + "}, " + key + ", " + keyword + ")";
    }

    /**
     * Accepts a DataItem, an array of member names, a list of these (searched recursively) or a
     * ready-made string; any other object yields null.
     */
    private static String keyOf(Object criterion, OLAPValues values) throws GenerationException
    {
        if (criterion instanceof DataItem)
        {
            DataItem item = (DataItem) criterion;
            Object var = values.getOLAPValue(item, OLAPItemType.MDXVARIABLE);
            // An MDX variable with a label is preferred; otherwise the item's core expression is
            // built.
            if (var instanceof MDXVariable && ((MDXVariable) var).getLabel() != null)
                return ((MDXVariable) var).getLabel();
            return MDXGenerationUtil.buildCoreExpression(item, values).trim();
        }
        if (criterion instanceof String[])
        {
            String[] names = (String[]) criterion;
            // The builder starts as "(" of length 1, so a comma is added only after the first kept
            // name. Null names are skipped: {"[A].[x]", null, "[B].[y]"} gives ([A].[x], [B].[y]),
            // and an array of nulls gives null.
            StringBuilder sb = new StringBuilder("(");
            for (int i = 0; i < names.length; i++)
                if (names[i] != null)
                    sb.append(sb.length() > 1 ? ", " : "").append(names[i]);
            return sb.length() > 1 ? sb.append(")").toString() : null;
        }
        if (criterion instanceof List)
        {
            List l = (List) criterion;
            // The first element that yields a key wins.
            for (int i = 0; i < l.size(); i++)
            {
                String k = keyOf(l.get(i), values);
                if (k != null)
                    return k;
            }
            return null;
        }
        if (criterion instanceof String)
            return (String) criterion;
        return null;
    }
}
