package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A physical table and its columns.
 */
public interface Table extends PhysicalResource
{
    /** The columns, in order. */
    List getColumns() throws MetadataException;

    /** The column of the SAS name (case ignored), or null. */
    Column getColumnWithSasName(String sasName) throws MetadataException;

    /** How the table is reached (server and schema). */
    AccessPathToRelationalData getAccessPath() throws MetadataException;
}
