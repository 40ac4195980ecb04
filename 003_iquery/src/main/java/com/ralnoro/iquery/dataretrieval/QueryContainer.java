package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.metadata.business.DataSelection;

/**
 * A query on its way to being run: the query, the retrieval policy, and the strategy chosen for it.
 */
public class QueryContainer
{
    private DataSelection m_businessQuery;
    private StrategyInterface m_strategy;

    public QueryContainer(RetrievalPolicy policy)
    {
    }

    public DataSelection getBusinessQuery()
    {
        return m_businessQuery;
    }

    public void setBusinessQuery(DataSelection query)
    {
        m_businessQuery = query;
        m_strategy = null;
    }

    public StrategyInterface getStrategy()
    {
        return m_strategy;
    }

    public void setStrategy(StrategyInterface strategy)
    {
        m_strategy = strategy;
    }
}
