package com.ralnoro.iquery.metadata.business;

/**
 * A data item of a query that refers to a data item of a parent model, with its own
 * usage, format, sort and steps.
 */
public interface DataItemReference extends DataItem
{
    DataItem getBaseDataItem();
}
