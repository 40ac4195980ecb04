package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A schema (a SAS library, a database schema) holding tables.
 */
public interface RelationalSchema extends PhysicalResource
{
    /** The tables of the schema. */
    List getTables() throws MetadataException;

    /**
     * The tables the schema holds; OMARelationalSchema searches these in getTableWithLabel.
     */
    List getContainedTables() throws MetadataException;

    /** The table of the label (case ignored), or null. */
    Table getTableWithLabel(String label) throws MetadataException;
}
