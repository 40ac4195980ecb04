package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;

/**
 * A stored process of the metadata server that a business model runs before its queries.
 */
public interface StoredProcess extends PhysicalResource
{
    /** The stored process as the stored process service knows it. */
    StoredProcessInterface getStoredProcessInterface();
}
