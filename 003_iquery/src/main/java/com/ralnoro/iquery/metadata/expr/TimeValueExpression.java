/*
 * A time-of-day constant held as a java.sql.Time. The overrides supply its type code, its literal
 * suffix and HH:mm:ss patterns, its definition element name, and how a count of seconds becomes a
 * time.
 */
package com.ralnoro.iquery.metadata.expr;

import java.time.LocalDateTime;
import java.util.Date;

/**
 * A constant time of day.
 */
public class TimeValueExpression extends AbstractTimeValueExpression
{
    public TimeValueExpression()
    {
    }

    public TimeValueExpression(java.sql.Time value)
    {
        super(value);
    }

    public int getExpressionType()
    {
        return TYPE_TIME;
    }

    protected Date fromSASValue(double sasValue)
    {
        // The value counts seconds after midnight. For example, 3661.5 becomes 3,661,500,000,000
        // ns, read as 01:01:01.5 on 1 January 1970. The nanoseconds are rounded to the nearest
        // whole one before conversion to milliseconds.
        return new java.sql.Time(toMillis(LocalDateTime.of(1970, 1, 1, 0, 0).plusNanos(Math.round(sasValue * 1.0e9))));
    }

    protected String getSASLiteralSuffix()
    {
        return "t";
    }

    protected String getSASLiteralPattern()
    {
        return "HH:mm:ss";
    }

    protected String getJDBCKeyword()
    {
        return "t";
    }

    protected String getJDBCPattern()
    {
        return "HH:mm:ss";
    }

    protected Date newDate(long millis)
    {
        return new java.sql.Time(millis);
    }

    protected String getDefinitionElementName()
    {
        return "TimeValueExpr";
    }
}
