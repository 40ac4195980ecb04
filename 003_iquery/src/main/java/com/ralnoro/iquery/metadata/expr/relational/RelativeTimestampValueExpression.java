package com.ralnoro.iquery.metadata.expr.relational;

/**
 * A timestamp relative to now (or to another timestamp).
 */
public class RelativeTimestampValueExpression extends AbstractRelativeTimeValueExpression
{
    public RelativeTimestampValueExpression()
    {
    }

    public int getExpressionType()
    {
        return TYPE_TIMESTAMP;
    }

    protected String getNowFunctionID()
    {
        return "DATETIME";
    }

    /** Date units become datetime intervals (DTMONTH); HOUR, MINUTE and SECOND stay. */
    protected String getInterval(String unit)
    {
        if ("HOUR".equals(unit) || "MINUTE".equals(unit) || "SECOND".equals(unit) || unit.startsWith("DT"))
            return unit;
        return "DT" + unit;
    }

    protected String getDefinitionElementName()
    {
        return "RelativeTimestampValueExpr";
    }
}
