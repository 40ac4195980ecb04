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
    private final IMDXServer m_session;
    private final String m_cubeName;
    private PreFilterDLLGeneration m_preFilter;

    public ISessionCacheContainer(IMDXServer session, String cubeName)
    {
        m_session = new CubeSession(session, cubeName);
        m_cubeName = cubeName;
    }

    public IMDXServer getISession()
    {
        return m_session;
    }

    public String getCubeName()
    {
        return m_cubeName;
    }

    public PreFilterDLLGeneration getPreFilterContainer()
    {
        return m_preFilter;
    }

    public void setPreFilterContainer(PreFilterDLLGeneration preFilter)
    {
        m_preFilter = preFilter;
    }

    /** The server session of a container: the OLAP server, as used for the container's cube. */
    public static final class CubeSession implements IMDXServer
    {
        private final IMDXServer m_server;
        private final String m_cube;

        CubeSession(IMDXServer server, String cubeName)
        {
            m_server = server;
            m_cube = cubeName;
        }

        /** The cube the session was opened for. */
        public String getCubeName()
        {
            return m_cube;
        }

        public MDXResult executeMDX(String mdx) throws GenericError
        {
            return m_server.executeMDX(mdx);
        }

        public String[] getCubeNames()
        {
            return m_server.getCubeNames();
        }

        public Cube getCube(String name)
        {
            return m_server.getCube(name);
        }

        public void _release()
        {
            m_server._release();
        }
    }
}
