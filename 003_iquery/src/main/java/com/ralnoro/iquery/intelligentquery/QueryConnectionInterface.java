package com.ralnoro.iquery.intelligentquery;

import java.util.List;
import java.util.Map;

/**
 * Runs queries and hands back their results.
 */
public interface QueryConnectionInterface
{
    /**
     * Runs the queries (business queries) and returns their results
     * (com.ralnoro.iquery.execution2.ResultSetInterface) by query ID.
     */
    Map retrieveQueryResultMap(List queries) throws IntelligentQueryException;
}
