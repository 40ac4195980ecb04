package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;

import java.util.List;

/**
 * The MDX of a member filter step: the members it keeps, or the item's members without them when it is
 * negated.
 */
public final class MemberFilter
{
    private MemberFilter()
    {
    }

    public static String getMDXExpression(DataSelection model, String core, DataItemMemberFilter filter)
    {
        List names = filter.getMemberNames();
        String members = "{" + StepSupport.join(names) + "}";
        if (filter.isNegated())
            return "EXCEPT({" + core + "}, " + members + ")";
        return members;
    }
}
