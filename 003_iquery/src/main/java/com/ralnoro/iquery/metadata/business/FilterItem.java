package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.List;

/**
 * A named condition of a business model.
 */
public interface FilterItem extends BusinessItem
{
    ExpressionInterface getExpression();

    void setExpression(ExpressionInterface expression) throws MetadataException;

    /** The data items the condition uses (depth as in getResources). */
    List getDataItems(int depth);

    /** The prompts the condition uses (depth as in getResources). */
    List getPrompts(int depth);
}
