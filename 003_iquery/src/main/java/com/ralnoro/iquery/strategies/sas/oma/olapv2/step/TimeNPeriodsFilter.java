package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.metadata.expr.olap.TimeFilterNPeriodsExpression;
import com.ralnoro.iquery.metadata.expr.olap.TimeFilterExpression;

/**
 * The MDX set of a time filter: the last (or next) N periods up to its date member.
 */
public final class TimeNPeriodsFilter
{
    private TimeNPeriodsFilter()
    {
    }

    public static String getMDXExpression(TimeFilterNPeriodsExpression expression, String core)
    {
        int n = expression.getnPeriods();
        String date = expression.getDateMember();
        boolean forward = TimeFilterExpression.FORWARD.equalsIgnoreCase(expression.getSearchDirection());
        return "LASTPERIODS(" + (forward ? -n : n) + ", " + date + ")";
    }
}
