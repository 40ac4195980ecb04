package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.metadata.expr.olap.TimeFilterFirstLastPeriodsExpression;

/**
 * The MDX set of a first/last periods time filter: the first (or last) N members of its level.
 */
public final class TimeFirstLastPeriodsFilter
{
    private TimeFirstLastPeriodsFilter()
    {
    }

    public static String getMDXExpression(TimeFilterFirstLastPeriodsExpression expression, String core)
    {
        int n = Math.max(0, expression.getnPeriods());
        String level = expression.getLevelName();
        if (level == null || level.length() == 0)
            level = expression.getMemberLevelRoot();
        return (expression.isFirstPeriods() ? "HEAD(" : "TAIL(") + level + ".MEMBERS, " + n + ")";
    }
}
