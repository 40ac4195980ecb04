package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.storage.olap.embedded.Metadata;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

/**
 * An OLAP data set over a cube of the OLAP server, tied to the connection that made it.
 */
public class IQOLAPDataSet extends OLAPDataSet implements IQOLAPDataSetInterface
{
    private OLAPConnectionResource _connection;

    public IQOLAPDataSet(Metadata cube, String mdx)
    {
        super(cube, mdx);
    }

    public OLAPConnectionResource getRelatedConnection()
    {
        return _connection;
    }

    public void setRelatedConnection(OLAPConnectionResource connection)
    {
        _connection = connection;
    }
}
