package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;

/**
 * A data model built on a business query: it gives out the query and takes a changed one back.
 */
public interface BusinessQueryProviderInterface
{
    BusinessQuery getBusinessQuery();

    /** Takes the (changed) query; the data is read again from it. */
    void refreshBusinessQuery(BusinessQuery query);
}
