package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * An OLAP cube used by a business model, with its dimensions and measures.
 */
public interface DataSourceCube extends DataSource
{
    String getCubeName() throws MetadataException;

    /** The kind of cube (e.g. "SASOLAP", "ODCS"). */
    String getCubeType();

    /** The Dimension objects, the measures dimension included. */
    List getDimensions();

    /** The Measure objects. */
    List getMeasures();
}
