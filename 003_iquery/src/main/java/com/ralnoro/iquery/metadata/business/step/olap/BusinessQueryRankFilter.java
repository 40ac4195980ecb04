package com.ralnoro.iquery.metadata.business.step.olap;

import java.util.List;

/**
 * A ranking of the members of a whole axis of a query (a step of the query rather than of a
 * data item).
 */
public class BusinessQueryRankFilter extends DataItemRankFilter
{
    public BusinessQueryRankFilter()
    {
    }

    public BusinessQueryRankFilter(String rankOrder, String rankType, double rankValue, List rankQualifiers)
    {
        super(rankOrder, rankType, rankValue, rankQualifiers);
    }

    protected String getDefinitionElementName()
    {
        return "BusinessQueryRankFilter";
    }
}
