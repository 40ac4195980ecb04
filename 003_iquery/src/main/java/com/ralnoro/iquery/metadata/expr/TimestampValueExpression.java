/*
 * A date-and-time constant held as a java.sql.Timestamp. The overrides give its type code, its
 * literal suffix and patterns, its element name, and how a count of seconds becomes a timestamp.
 */
package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A constant date and time.
 */
public class TimestampValueExpression extends AbstractTimeValueExpression
{
    public TimestampValueExpression()
    {
    }

    public TimestampValueExpression(java.sql.Timestamp value)
    {
        super(value);
    }

    public int getExpressionType()
    {
        return TYPE_TIMESTAMP;
    }

    protected Date fromSASValue(double sasValue)
    {
        // Seconds are counted from SAS_EPOCH. For example, 90.25 adds 90,250,000,000 ns, which is
        // one minute 30.25 seconds after it. The result is then converted to milliseconds.
        return new java.sql.Timestamp(toMillis(SAS_EPOCH.plusNanos(Math.round(sasValue * 1.0e9))));
    }

    protected String getSASLiteralSuffix()
    {
        return "dt";
    }

    protected String getSASLiteralPattern()
    {
        return "ddMMMyyyy:HH:mm:ss";
    }

    protected String getJDBCKeyword()
    {
        return "ts";
    }

    protected String getJDBCPattern()
    {
        return "yyyy-MM-dd HH:mm:ss";
    }

    protected Date newDate(long millis)
    {
        return new java.sql.Timestamp(millis);
    }

    protected String getDefinitionElementName()
    {
        return "TimestampValueExpr";
    }
}
