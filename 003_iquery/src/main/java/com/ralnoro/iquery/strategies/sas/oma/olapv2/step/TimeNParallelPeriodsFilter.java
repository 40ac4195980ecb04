package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.metadata.expr.olap.TimeFilterExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNParallelPeriodsExpression;

/**
 * The MDX set of a parallel periods time filter: the date member and the members parallel to it in
 * the N-1 periods before (or after) it at the parallel level (the date's parent level by default).
 */
public final class TimeNParallelPeriodsFilter
{
    private TimeNParallelPeriodsFilter()
    {
    }

    public static String getMDXExpression(TimeFilterNParallelPeriodsExpression expression, String core)
    {
        int n = Math.max(1, expression.getnPeriods());
        String date = expression.getDateMember();
        String level = expression.getParallelLevelName();
        if (level == null || level.length() == 0)
            level = date + ".PARENT.LEVEL";
        boolean forward = TimeFilterExpression.FORWARD.equalsIgnoreCase(expression.getSearchDirection());
        StringBuilder set = new StringBuilder("{");
        for (int i = 0; i < n; i++)
        {
            if (i > 0)
                set.append(", ");
            set.append("PARALLELPERIOD(").append(level).append(", ").append(forward ? -i : i).append(", ").append(date).append(")");
        }
        return set.append("}").toString();
    }
}
