package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A column of a physical table; as an expression, its value.
 */
public interface Column extends PhysicalResource, ExpressionInterface
{
    String getDescription();

    Table getOwningTable() throws MetadataException;

    /** The SAS name of the column (its name in SAS code). */
    String getSasName() throws MetadataException;

    int getSasLength() throws MetadataException;

    String getSasFormat() throws MetadataException;

    /** The name in the DBMS, or null when it is the SAS name. */
    String getDbmsName() throws MetadataException;

    int getDbmsLength() throws MetadataException;
}
