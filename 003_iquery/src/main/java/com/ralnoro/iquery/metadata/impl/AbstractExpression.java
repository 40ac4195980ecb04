package com.ralnoro.iquery.metadata.impl;

import com.ralnoro.iquery.metadata.business.impl.AbstractModelItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * The base of the expression classes: a model object that is also an expression.
 */
public abstract class AbstractExpression extends AbstractModelItem implements ExpressionInterface
{
    protected AbstractExpression()
    {
    }

    public abstract int getExpressionType();
}
