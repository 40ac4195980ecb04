package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Table;

import java.util.List;

/**
 * A table used by a business model. It is itself a table: its columns are QualifiedColumn
 * objects (the physical table's columns qualified by this data source), whose owning table
 * is this data source.
 */
public interface DataSourceTable extends DataSource, Table
{
    /** The physical table. */
    Table getTable();

    /** How the table is reached (a copy: changing it changes nothing here). */
    AccessPathToRelationalData getAccessPath();

    /** The QualifiedColumn objects, in the table's order. */
    List getColumns() throws MetadataException;

    /** The column of the SAS name (case ignored), or null. */
    QualifiedColumn getColumnWithSasName(String sasName) throws MetadataException;
}
