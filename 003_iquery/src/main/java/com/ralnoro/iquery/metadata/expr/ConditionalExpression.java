package com.ralnoro.iquery.metadata.expr;

/**
 * An expression whose value is true or false.
 */
public interface ConditionalExpression extends ExpressionInterface
{
    boolean isNegated();

    void setIsNegated(boolean negated);
}
