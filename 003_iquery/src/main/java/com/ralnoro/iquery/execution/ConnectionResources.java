package com.ralnoro.iquery.execution;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadata;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadataInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;

import java.util.IdentityHashMap;

/**
 * Makes the OLAP objects of a server session.
 */
public final class ConnectionResources
{
    private ConnectionResources()
    {
    }

    /** The metadata of the first cube of the session's server. */
    public static IQMetadataInterface newIQMetadata(IMDXServer session)
    {
        String[] cubes = session.getCubeNames();
        return newIQMetadata(session, cubes.length == 0 ? null : cubes[0], null, null, null);
    }

    static IQMetadata newIQMetadata(IMDXServer session, String cubeName, String cacheKey,
                                    com.ralnoro.iquery.metadata.business.BusinessModel model, OLAPConnectionResource connection)
    {
        IQMetadata metadata = new IQMetadata(cubeName, cacheKey, model, connection);
        Cube cube = cubeName == null ? null : session.getCube(cubeName);
        if (cube != null)
            OLAPConnectionInfoUtil.readMetadata(cube, metadata, new IdentityHashMap());
        return metadata;
    }
}
