package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

/**
 * A measure of a cube.
 */
public interface Measure extends OlapItem
{
    String getMeasureName() throws MetadataException;

    String getMeasureUniqueName() throws MetadataException;

    /** The SAS format of the measure's values, or null. */
    String getFormat() throws MetadataException;
}
