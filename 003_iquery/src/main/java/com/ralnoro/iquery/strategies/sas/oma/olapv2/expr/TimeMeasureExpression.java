package com.ralnoro.iquery.strategies.sas.oma.olapv2.expr;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

import java.util.List;

/**
 * The MDX of a relative time measure: its measure taken at the time period the expression names
 * (the expression's MDX text), or the measure itself when the expression names no period.
 */
public final class TimeMeasureExpression
{
    private TimeMeasureExpression()
    {
    }

    public static String generateMDX(List resultItems, DataSelection model, TimeExpressionMeasure expression, DataItem item,
                                     StringBuilder orphanedMeasures, boolean checkCalculated, OLAPValues values)
        throws GenerationException
    {
        DataItem measure = expression.getMeasure();
        String measureMDX = MDXGenerationUtil.buildCoreExpression(measure, values).trim();
        Object period = null;
        try
        {
            java.lang.reflect.Method m = expression.getClass().getMethod("getTimeMember", new Class[0]);
            period = m.invoke(expression, new Object[0]);
        }
        catch (Exception e)
        {
            // the expression names no period
        }
        if (period == null || period.toString().length() == 0)
            return measureMDX;
        return "(" + measureMDX + ", " + period + ")";
    }
}
