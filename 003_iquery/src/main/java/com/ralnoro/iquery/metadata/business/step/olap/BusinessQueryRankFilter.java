package com.ralnoro.iquery.metadata.business.step.olap;

/**
 * A ranking of the members of a whole axis of a query (a step of the query rather than of a
 * data item).
 */
public class BusinessQueryRankFilter extends DataItemRankFilter
{
    public BusinessQueryRankFilter()
    {
    }

    protected String getDefinitionElementName()
    {
        return "BusinessQueryRankFilter";
    }
}
