/*
 * Turns a relative time measure into MDX. It starts from the base measure's core expression and
 * combines it with the time hierarchy's current member and a period count, as the calculation code
 * selects. Without a time item or a calculation, the base measure's MDX is returned alone. A
 * missing measure or an unknown calculation throws GenerationException with a localized message
 * naming the item's label.
 */
package com.ralnoro.iquery.strategies.sas.oma.olapv2.expr;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.expr.olap.TimeExpressionMeasure;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPItemType;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

import java.util.List;

/**
 * The MDX of a relative time measure: its measure at the time hierarchy's current member moved by
 * the expression's calculation (previous period, parallel period, period to date, difference and
 * percent difference from the previous period). Not final: MDXGeneration tests expressions against it.
 */
public class TimeMeasureExpression
{
    public static String generateMDX(List resultItems, DataSelection model, TimeExpressionMeasure expression, DataItem item,
                                     StringBuilder orphanedMeasures, boolean checkCalculated, OLAPValues values)
        throws GenerationException
    {
        DataItem measure = expression.getMeasure();
        // A time measure needs a base measure; without one, generation stops here.
        if (measure == null)
            throw new GenerationException(IQDataServicesResourceBundle.getMessageFormatter("TimeMeasureExpression.NoMeasure.fmt.txt", new Object[] { item.getLabel() }));
        String measureMDX = MDXGenerationUtil.buildCoreExpression(measure, values).trim();
        DataItem timeItem = expression.getTimeDataItem();
        String calculation = expression.getCalculation();
        // With no time item or no calculation there is nothing to shift, so the plain measure is
        // used.
        if (timeItem == null || calculation == null || calculation.length() == 0)
            return measureMDX;
        String hierarchy = String.valueOf(values.getOLAPValue(timeItem, OLAPItemType.HIERNAME));
        String current = hierarchy + ".CurrentMember";
        // Zero or negative period counts are raised to 1, so a stored 0 gives Lag(1).
        int periods = Math.max(1, expression.getPeriods());
        // This expression is built once and reused by the difference calculations. With
        // [Measures].[Sales], hierarchy [Time] and 2 periods it reads ([Measures].[Sales],
        // [Time].CurrentMember.Lag(2)).
        String previous = "(" + measureMDX + ", " + current + ".Lag(" + periods + "))";
        if (TimeExpressionMeasure.CALC_PREVIOUS_PERIOD.equals(calculation))
            return previous;
        if (TimeExpressionMeasure.CALC_PARALLEL_PERIOD.equals(calculation))
            return "(" + measureMDX + ", ParallelPeriod(" + level(hierarchy, expression.getLevelName()) + ", " + periods + ", "
                   + current + "))";
        if (TimeExpressionMeasure.CALC_PERIOD_TO_DATE.equals(calculation))
            return "Aggregate(PeriodsToDate(" + level(hierarchy, expression.getLevelName()) + ", " + current + "), "
                   + measureMDX + ")";
        if (TimeExpressionMeasure.CALC_DIFFERENCE_FROM_PREVIOUS_PERIOD.equals(calculation))
            return "(" + measureMDX + " - " + previous + ")";
        // The result is a plain ratio, not multiplied by 100: sales of 120 now and 100 before give
        // 0.2.
        if (TimeExpressionMeasure.CALC_PERCENT_DIFFERENCE_FROM_PREVIOUS_PERIOD.equals(calculation))
            return "((" + measureMDX + " - " + previous + ") / " + previous + ")";
        // Calculation codes outside the five handled above end here.
        throw new GenerationException(IQDataServicesResourceBundle.getMessageFormatter("TimeMeasureExpression.UnknownCalculation.fmt.txt", new Object[] { calculation, item.getLabel() }));
    }

    /** The unique name of the named level of the hierarchy (a bracketed name is taken as it is). */
    private static String level(String hierarchy, String levelName)
    {
        // With no level name, the hierarchy's Levels(1) is used.
        if (levelName == null || levelName.length() == 0)
            return hierarchy + ".Levels(1)";
        if (levelName.startsWith("["))
            return levelName;
        // A bare name is appended in brackets: hierarchy [Time] and level Year give [Time].[Year].
        return hierarchy + ".[" + levelName + "]";
    }
}
