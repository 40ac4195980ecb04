/*
 * A date constant whose type is always TYPE_DATE; it supplies the superclass with the SAS date
 * literal suffix and pattern and the JDBC date escape keyword and pattern, and builds
 * java.sql.Date values.
 */
package com.ralnoro.iquery.metadata.expr;

import java.util.Date;

/**
 * A constant date.
 */
public class DateValueExpression extends AbstractTimeValueExpression
{
    public DateValueExpression()
    {
    }

    public DateValueExpression(java.sql.Date value)
    {
        super(value);
    }

    public int getExpressionType()
    {
        return TYPE_DATE;
    }

    protected Date fromSASValue(double sasValue)
    {
        // Whole days are counted from SAS_EPOCH and the fraction is dropped by floor: 2.7 gives
        // the epoch plus two days, and -0.5 gives one day before it.
        return new java.sql.Date(toMillis(SAS_EPOCH.plusDays((long) Math.floor(sasValue))));
    }

    protected String getSASLiteralSuffix()
    {
        return "d";
    }

    protected String getSASLiteralPattern()
    {
        return "ddMMMyyyy";
    }

    protected String getJDBCKeyword()
    {
        return "d";
    }

    protected String getJDBCPattern()
    {
        return "yyyy-MM-dd";
    }

    protected Date newDate(long millis)
    {
        return new java.sql.Date(millis);
    }

    protected String getDefinitionElementName()
    {
        return "DateValueExpr";
    }
}
