/*
 * Supplies data item roles from the business query given at construction, and gives null whenever
 * that query cannot answer.
 */
package com.ralnoro.swing.models;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;

/**
 * The roles of data items as a business query assigns them to its result items.
 */
public class QueryBasedDataItemRoleProvider implements DataItemRoleProvider
{
    private final BusinessQuery query;

    public QueryBasedDataItemRoleProvider(BusinessQuery query)
    {
        this.query = query;
    }

    public Role getRole(DataItem item)
    {
        // Membership in the query's result items is checked first, so an item the query does not
        // return gets null without a lookup; a MetadataException from the lookup also yields null.
        if (query == null || item == null || !query.getResultItems().contains(item))
            return null;
        try
        {
            return query.getResultItemRole(item);
        }
        catch (MetadataException e)
        {
            return null;
        }
    }
}
