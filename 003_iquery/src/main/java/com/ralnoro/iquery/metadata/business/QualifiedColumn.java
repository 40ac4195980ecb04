package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.physical.Column;

/**
 * A column of a data source table (the same physical column may be used through two data
 * sources, e.g. a table joined to itself).
 */
public interface QualifiedColumn extends Column
{
    DataSourceTable getDataSource();

    /** The physical column. */
    Column getColumn();
}
