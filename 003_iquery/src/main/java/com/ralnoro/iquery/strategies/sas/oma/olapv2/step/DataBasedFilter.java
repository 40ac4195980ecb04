/*
 * Builds the comparison text of a data based filter step. side turns each side of the filter into
 * MDX: it walks nested lists and hands expressions to MDXGenerationUtil. getMDXExpression then
 * joins the two sides around the operator, after the caller's prefix. StepManager passes the
 * prefix "FILTER({set}, " and closes the parenthesis itself.
 */
package com.ralnoro.iquery.strategies.sas.oma.olapv2.step;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemDataBasedFilter;
import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;

import java.util.List;

/**
 * The condition of a data based filter step ("measure >= value"), appended to the FILTER( set, that the
 * caller opened.
 */
public final class DataBasedFilter
{
    private DataBasedFilter()
    {
    }

    public static String getMDXExpression(DataSelection model, String prefix, DataItemDataBasedFilter filter, OLAPValues values)
        throws GenerationException
    {
        String left = side(filter.getLeftExpression(), values);
        String right = side(filter.getRightExpression(), values);
        ComparisonOperator op = filter.getOperator();
        // With no operator the sides are compared with "=". For example, prefix "FILTER({s}, ",
        // sides "[Measures].[Sales]" and "100" and operator ">=" give "FILTER({s},
        // [Measures].[Sales] >= 100", which the caller then closes.
        return prefix + left + " " + (op == null ? "=" : op.getSymbol()) + " " + right;
    }

    private static String side(Object expression, OLAPValues values) throws GenerationException
    {
        // A list side is written as its elements' texts run together with no separator, and each
        // element is handled by this same method, so lists may nest.
        if (expression instanceof List)
        {
            List l = (List) expression;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < l.size(); i++)
                sb.append(side(l.get(i), values));
            return sb.toString();
        }
        if (expression instanceof ExpressionInterface)
            return MDXGenerationUtil.buildCoreExpression((ExpressionInterface) expression, values).trim();
        // A null side yields an empty string; any other object is written with toString.
        return expression == null ? "" : expression.toString();
    }
}
