package com.ralnoro.iquery.strategies.sas.oma.olap.util;

import com.ralnoro.iom.SASMDX.IMDXServer;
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
        m_session = session;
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
}
