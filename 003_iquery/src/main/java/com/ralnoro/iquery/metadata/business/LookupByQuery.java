package com.ralnoro.iquery.metadata.business;

/**
 * The values are the results of a query.
 */
public class LookupByQuery implements Lookup
{
    private final BusinessQuery m_query;

    public LookupByQuery(BusinessQuery query)
    {
        m_query = query;
    }

    public BusinessQuery getQuery()
    {
        return m_query;
    }

    public String toString()
    {
        return "LookupByQuery(" + (m_query == null ? null : m_query.getLabel()) + ")";
    }
}
