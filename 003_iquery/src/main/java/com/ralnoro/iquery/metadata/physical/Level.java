package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

/**
 * A level of a hierarchy.
 */
public interface Level extends OlapItem
{
    String getLevelName() throws MetadataException;

    String getLevelUniqueName() throws MetadataException;

    /** The depth of the level in its hierarchy (0 for the top). */
    int getLevelNumber() throws MetadataException;

    Hierarchy getOwningHierarchy() throws MetadataException;

    Dimension getOwningDimension() throws MetadataException;
}
