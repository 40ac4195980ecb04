package com.ralnoro.metadata;

import com.ralnoro.storage.olap.MetadataEntityInterface;

/**
 * A level of an OLAP dimension as stored in the metadata repository.
 */
public interface Level {

    /** The dimension the level belongs to. */
    MetadataEntityInterface getOwningDimension() throws MdException;
}
