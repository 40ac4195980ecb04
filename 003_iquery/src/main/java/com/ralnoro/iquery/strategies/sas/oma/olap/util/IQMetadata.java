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
    private final String m_cacheKey;
    private final BusinessModel m_model;
    private final OLAPConnectionResource m_connection;

    public IQMetadata(String cubeName, String cacheKey, BusinessModel model, OLAPConnectionResource connection)
    {
        super(cubeName);
        m_cacheKey = cacheKey;
        m_model = model;
        m_connection = connection;
    }

    public String getCacheKey()
    {
        return m_cacheKey;
    }

    public BusinessModel getRelatedBusinessModel()
    {
        return m_model;
    }

    public OLAPConnectionResource getRelatedConnection()
    {
        return m_connection;
    }
}
