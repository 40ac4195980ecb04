package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASMDX.Cube;
import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iom.SASMDX.MDXResult;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.PreFilterDLLGeneration;

/**
 * What a connection keeps for one filter state of a cube (one cache key): the OLAP server session it
 * uses and the parent filter applied on it.
 */
public class ISessionCacheContainer
{
    private final IMDXServer _session;
    private final String _cubeName;
    private PreFilterDLLGeneration _preFilter;

    public ISessionCacheContainer(IMDXServer session, String cubeName)
    {
        _session = new CubeSession(session, cubeName);
        _cubeName = cubeName;
    }

    public IMDXServer getISession()
    {
        return _session;
    }

    public String getCubeName()
    {
        return _cubeName;
    }

    public PreFilterDLLGeneration getPreFilterContainer()
    {
        return _preFilter;
    }

    public void setPreFilterContainer(PreFilterDLLGeneration preFilter)
    {
        _preFilter = preFilter;
    }

    /** The server session of a container: the OLAP server, as used for the container's cube. */
    public static final class CubeSession implements IMDXServer
    {
        private final IMDXServer _server;
        private final String _cube;

        CubeSession(IMDXServer server, String cubeName)
        {
            _server = server;
            _cube = cubeName;
        }

        /** The cube the session was opened for. */
        public String getCubeName()
        {
            return _cube;
        }

        public MDXResult executeMDX(String mdx) throws GenericError
        {
            return _server.executeMDX(mdx);
        }

        public String[] getCubeNames()
        {
            return _server.getCubeNames();
        }

        public Cube getCube(String name)
        {
            return _server.getCube(name);
        }

        public void _release()
        {
            _server._release();
        }
    }
}
