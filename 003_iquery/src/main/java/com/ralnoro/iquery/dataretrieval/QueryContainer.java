package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.metadata.business.DataSelection;

/**
 * A query on its way to being run: the query, the retrieval policy, and the strategy chosen for it.
 */
public class QueryContainer
{
    private DataSelection _businessQuery;
    private StrategyInterface _strategy;

    public QueryContainer(RetrievalPolicy policy)
    {
    }

    public DataSelection getBusinessQuery()
    {
        return _businessQuery;
    }

    public void setBusinessQuery(DataSelection query)
    {
        _businessQuery = query;
        _strategy = null;
    }

    public StrategyInterface getStrategy()
    {
        return _strategy;
    }

    public void setStrategy(StrategyInterface strategy)
    {
        _strategy = strategy;
    }
}
