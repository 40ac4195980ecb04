package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.metadata.expr.olap.TimeRangeFilterExpression;

/**
 * The MDX set of a time range filter: the members from its start member to its end member.
 */
public final class TimeRangeFilter
{
    private TimeRangeFilter()
    {
    }

    public static String getMDXExpression(TimeRangeFilterExpression expression, String core)
    {
        return expression.getStartDateMember() + " : " + expression.getEndDateMember();
    }
}
