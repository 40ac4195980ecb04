package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.physical.StoredProcess;

/**
 * A business rule running a stored process before the queries of the model.
 */
public interface RunStoredProcess extends BusinessModelResource, BusinessModelObject
{
    StoredProcess getStoredProcess();

    boolean isUsableInQuery();
}
