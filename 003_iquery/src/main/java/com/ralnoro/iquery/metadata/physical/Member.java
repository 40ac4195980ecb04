package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

/**
 * A member of a level.
 */
public interface Member extends OlapItem
{
    String getMemberName() throws MetadataException;

    Level getOwningLevel() throws MetadataException;
}
