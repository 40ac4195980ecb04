/*
 * Supplies the element name used for this comparison's definition; all other behaviour comes from
 * the base class.
 */
package com.ralnoro.iquery.metadata.expr.relational;

/**
 * whatToCompare [NOT] IN (subquery).
 */
public class InQueryResultsExpression extends AbstractComparisonWithQueryResultsExpression
{
    public InQueryResultsExpression()
    {
    }

    protected String getDefinitionElementName()
    {
        return "InQueryResultsExpr";
    }
}
