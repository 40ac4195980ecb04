package com.ralnoro.iquery.metadata.business;

import java.util.List;

/**
 * The data sources a query must use even when none of its items needs them (an empty list:
 * only those it needs).
 */
public interface RequiredDataSources extends BusinessModelObject
{
    void setDataSources(List dataSources);
}
