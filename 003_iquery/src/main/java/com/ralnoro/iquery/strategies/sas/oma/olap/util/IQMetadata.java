package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.storage.olap.embedded.Metadata;

/**
 * The metadata of a cube of the OLAP server, read into memory, with the connection and model it was
 * made for.
 */
public class IQMetadata extends Metadata implements IQMetadataInterface
{
    private final String _cacheKey;
    private final BusinessModel _model;
    private final OLAPConnectionResource _connection;

    public IQMetadata(String cubeName, String cacheKey, BusinessModel model, OLAPConnectionResource connection)
    {
        super(cubeName);
        _cacheKey = cacheKey;
        _model = model;
        _connection = connection;
    }

    public String getCacheKey()
    {
        return _cacheKey;
    }

    public BusinessModel getRelatedBusinessModel()
    {
        return _model;
    }

    public OLAPConnectionResource getRelatedConnection()
    {
        return _connection;
    }
}
