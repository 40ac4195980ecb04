package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.metadata.expr.olap.TimeFilterFirstLastPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterExpression;

/**
 * The MDX set of a time filter: the first (or last) N periods of the level.
 */
public final class TimeFirstLastPeriodsFilter
{
    private TimeFirstLastPeriodsFilter()
    {
    }

    public static String getMDXExpression(TimeFilterFirstLastPeriodsExpression expression, String core)
    {
        int n = expression.getnPeriods();
        Object level = StepSupport.get(expression, "getMemberLevelRoot");
        boolean forward = TimeFilterExpression.FORWARD.equalsIgnoreCase(expression.getSearchDirection());
        return (forward ? "HEAD(" : "TAIL(") + level + ".MEMBERS, " + n + ")";
    }
}
