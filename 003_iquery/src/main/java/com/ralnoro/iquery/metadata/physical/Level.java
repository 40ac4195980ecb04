/*
 * Declares a hierarchy level: its name, its unique name, and the hierarchy that owns it.
 */
package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

/**
 * A level of a hierarchy.
 */
public interface Level extends OlapItem
{
    String getLevelName() throws MetadataException;

    String getLevelUniqueName() throws MetadataException;

    Hierarchy getOwningHierarchy() throws MetadataException;
}
