package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * An object of an OLAP cube (dimension, hierarchy, level, measure, member).
 */
public interface OlapItem extends PhysicalResource, ExpressionInterface
{
    String getCubeName() throws MetadataException;

    /** The name of the dimension the item belongs to (the measures dimension for measures). */
    String getDimensionName() throws MetadataException;

    /** The MDX unique name, e.g. [Geography].[Geography].[Country]. */
    String getUniqueName() throws MetadataException;

    boolean isInMeasureDimension() throws MetadataException;
}
