/*
 * Wraps a physical Column together with the DataSourceTable it is reached through. SAS names,
 * lengths, formats, DBMS names and the expression type are read from the column, while the owning
 * table reported is the data source. The two-argument constructor derives the ID, label and
 * description from both objects; the no-argument constructor leaves them unset.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Table;

/**
 * A physical column seen through a data source table. Its ID is the data source's ID and
 * the SAS name, so that expressions may name it &lt;&lt;dataSourceID.COLUMN&gt;&gt;.
 */
public class QualifiedColumnImpl extends AbstractModelItem implements QualifiedColumn
{
    private DataSourceTable _dataSource;

    private Column _column;

    public QualifiedColumnImpl()
    {
    }

    public QualifiedColumnImpl(DataSourceTable dataSource, Column column) throws MetadataException
    {
        _dataSource = dataSource;
        _column = column;
        // A data source with ID "DS1" and a column whose SAS name is "REGION" give the ID
        // "DS1.REGION".
        setID(dataSource.getID() + "." + column.getSasName());
        // Falls back to the SAS name when the column has no label.
        setLabel(column.getLabel() != null ? column.getLabel() : column.getSasName());
        setDescription(column.getDescription());
    }

    public DataSourceTable getDataSource()
    {
        return _dataSource;
    }

    public Column getColumn()
    {
        return _column;
    }

    public int getExpressionType()
    {
        return _column.getExpressionType();
    }

    /** The data source the column is used through. */
    public Table getOwningTable()
    {
        // Returns the data source rather than the column's own table, so callers see the table the
        // column is used through.
        return _dataSource;
    }

    public String getSasName() throws MetadataException
    {
        return _column.getSasName();
    }

    public int getSasLength() throws MetadataException
    {
        return _column.getSasLength();
    }

    public String getSasFormat() throws MetadataException
    {
        return _column.getSasFormat();
    }

    public String getDbmsName() throws MetadataException
    {
        return _column.getDbmsName();
    }

    public int getDbmsLength() throws MetadataException
    {
        return _column.getDbmsLength();
    }

    public boolean isUnresolved()
    {
        // A missing column counts as unresolved, as does a column that reports itself unresolved.
        return _column == null || _column.isUnresolved();
    }

    public String getIdentityString()
    {
        // For the ID above this gives "Column DS1.REGION".
        return "Column " + getID();
    }

    protected String getDefinitionElementName()
    {
        return "QualifiedColumn";
    }
}
