package com.ralnoro.iquery.metadata.business;

/**
 * A data selection used as a table (an inline view); its columns are the selection's output
 * result items.
 */
public interface DataSourceRelationalQuery extends DataSourceTable
{
    DataSelection getDataSelection();
}
