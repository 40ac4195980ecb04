package com.ralnoro.iquery.metadata.expr.relational;

/**
 * A date relative to today (or to another date): e.g. the first day of the month three
 * months ago.
 */
public class RelativeDateValueExpression extends AbstractRelativeTimeValueExpression
{
    public RelativeDateValueExpression()
    {
    }

    public int getExpressionType()
    {
        return TYPE_DATE;
    }

    protected String getNowFunctionID()
    {
        return "TODAY";
    }

    protected String getInterval(String unit)
    {
        return unit;
    }

    protected String getDefinitionElementName()
    {
        return "RelativeDateValueExpr";
    }
}
