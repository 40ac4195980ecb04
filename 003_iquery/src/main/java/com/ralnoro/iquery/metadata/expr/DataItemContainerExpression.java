package com.ralnoro.iquery.metadata.expr;

/**
 * An expression that stands for a set of OLAP members (a dimension, hierarchy or member set)
 * so that it can be the whole expression of a data item.
 */
public interface DataItemContainerExpression extends ExpressionInterface
{
    /** True when the expression stands for measures rather than members of a dimension. */
    boolean isMeasure();
}
