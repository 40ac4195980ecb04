package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.storage.olap.MetadataInterface;

/**
 * The OLAP metadata of a cube as the query services hand it out: it remembers the connection and the
 * business model it was made for, and the cache key of its filter state.
 */
public interface IQMetadataInterface extends MetadataInterface
{
    String getCacheKey();

    BusinessModel getRelatedBusinessModel();

    OLAPConnectionResource getRelatedConnection();
}
