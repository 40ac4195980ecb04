/*
 * Turns a member filter step into an MDX set. Each member name is resolved to MDX text, given the
 * suffix or wrapper of the filter type, and collected. The members are then joined with
 * StepManager.join inside braces. A negated filter subtracts that set from the core set it was
 * given, so the result keeps the core members that were not named.
 */
package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The MDX of a member filter step: the members it keeps (the members named, their children or the
 * members with their descendants), or the item's members without them when it is negated.
 */
public final class MemberFilter
{
    private MemberFilter()
    {
    }

    public static String getMDXExpression(DataSelection model, String core, DataItemMemberFilter filter)
        throws GenerationException
    {
        List names = filter.getMemberNames();
        List members = new ArrayList();
        // A null name list leaves the set empty, "{}".
        for (int i = 0; names != null && i < names.size(); i++)
        {
            Object name = names.get(i);
            // Expressions are resolved against the model. Any other name goes through
            // String.valueOf, so a null name becomes the text "null" rather than being skipped.
            String mdx = name instanceof ExpressionInterface
                         ? MDXGenerationUtil.getExpressionValue((ExpressionInterface) name, model) : String.valueOf(name);
            // Blank names are skipped, so they add no empty entry to the set.
            if (mdx == null || mdx.trim().length() == 0)
                continue;
            mdx = mdx.trim();
            // For a children filter, [Time].[2020] becomes [Time].[2020].CHILDREN; for descendants
            // it becomes DESCENDANTS([Time].[2020]). Any other type keeps the name as it is.
            if (filter.getMemberFilterType() == DataItemMemberFilter.TYPE_CHILDREN)
                mdx = mdx + ".CHILDREN";
            else if (filter.getMemberFilterType() == DataItemMemberFilter.TYPE_DESCENDANTS)
                mdx = "DESCENDANTS(" + mdx + ")";
            members.add(mdx);
        }
        String set = "{" + StepManager.join(members) + "}";
        // For example, core "[P].MEMBERS" and set "{[P].[A]}" give "EXCEPT({[P].MEMBERS},
        // {[P].[A]})".
        if (filter.isNegated())
            return "EXCEPT({" + core + "}, " + set + ")";
        return set;
    }
}
