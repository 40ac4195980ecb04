package com.ralnoro.iquery.execution;

import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadata;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadataInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.ISessionCacheContainer;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;

import com.ralnoro.storage.olap.OLAPException;

import java.util.IdentityHashMap;

/**
 * Makes the OLAP objects of a server session.
 */
public final class ConnectionResources
{
    private ConnectionResources()
    {
    }

    /**
     * The metadata of the cube of a server session: the cube a connection's session was opened for, or
     * the server's only cube.
     * @throws OLAPException when the session names no cube and the server has not exactly one
     */
    public static IQMetadataInterface newIQMetadata(IMDXServer session) throws OLAPException
    {
        String cube = null;
        if (session instanceof ISessionCacheContainer.CubeSession)
            cube = ((ISessionCacheContainer.CubeSession) session).getCubeName();
        if (cube == null)
        {
            String[] cubes = session.getCubeNames();
            if (cubes.length != 1)
                throw new OLAPException(IQDataServicesResourceBundle.getMessageString("ConnectionResources.NoCubeNamed.fmt.txt", new Object[] { String.valueOf(cubes.length) }));
            cube = cubes[0];
        }
        if (session.getCube(cube) == null)
            throw new OLAPException(IQDataServicesResourceBundle.getMessageString("ConnectionResources.CubeNotOnServer.fmt.txt", new Object[] { cube }));
        return newIQMetadata(session, cube, null, null, null);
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
