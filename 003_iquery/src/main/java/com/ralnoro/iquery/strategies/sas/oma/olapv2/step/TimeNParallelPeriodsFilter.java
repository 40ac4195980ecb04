package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNParallelPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterExpression;

/**
 * The MDX set of a time filter: the period N periods back (or ahead) parallel to its date member.
 */
public final class TimeNParallelPeriodsFilter
{
    private TimeNParallelPeriodsFilter()
    {
    }

    public static String getMDXExpression(TimeFilterNParallelPeriodsExpression expression, String core)
    {
        int n = expression.getnPeriods();
        String date = String.valueOf(StepSupport.get(expression, "getDateMember"));
        boolean forward = TimeFilterExpression.FORWARD.equalsIgnoreCase(expression.getSearchDirection());
        return "PARALLELPERIOD(" + date + ".PARENT.LEVEL, " + (forward ? -n : n) + ", " + date + ")";
    }
}
