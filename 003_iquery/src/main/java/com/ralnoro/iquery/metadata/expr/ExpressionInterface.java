package com.ralnoro.iquery.metadata.expr;

import java.util.List;

/**
 * An expression of the business model: a value (constant, column, data item, calculation)
 * or a condition. Its type is one of the TYPE_ constants.
 */
public interface ExpressionInterface extends Cloneable
{
    int TYPE_UNKNOWN = 0;

    int TYPE_BINARY = 1;

    int TYPE_NUMERIC = 2;

    int TYPE_CHARACTER = 3;

    int TYPE_DATE = 4;

    int TYPE_TIME = 5;

    int TYPE_TIMESTAMP = 6;

    int TYPE_BOOLEAN = 9;

    int getExpressionType();

    /** The resources of the given class the expression uses (depth 0: directly). */
    List getResources(Class resourceClass, int depth);

    Object clone() throws CloneNotSupportedException;
}
