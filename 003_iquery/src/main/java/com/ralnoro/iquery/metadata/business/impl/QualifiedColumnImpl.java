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
    private DataSourceTable m_dataSource;

    private Column m_column;

    public QualifiedColumnImpl()
    {
    }

    public QualifiedColumnImpl(DataSourceTable dataSource, Column column) throws MetadataException
    {
        m_dataSource = dataSource;
        m_column = column;
        setID(dataSource.getID() + "." + column.getSasName());
        setLabel(column.getLabel() != null ? column.getLabel() : column.getSasName());
        setDescription(column.getDescription());
    }

    public DataSourceTable getDataSource()
    {
        return m_dataSource;
    }

    public Column getColumn()
    {
        return m_column;
    }

    public int getExpressionType()
    {
        return m_column.getExpressionType();
    }

    /** The data source the column is used through. */
    public Table getOwningTable()
    {
        return m_dataSource;
    }

    public String getSasName() throws MetadataException
    {
        return m_column.getSasName();
    }

    public int getSasLength() throws MetadataException
    {
        return m_column.getSasLength();
    }

    public String getSasFormat() throws MetadataException
    {
        return m_column.getSasFormat();
    }

    public String getDbmsName() throws MetadataException
    {
        return m_column.getDbmsName();
    }

    public int getDbmsLength() throws MetadataException
    {
        return m_column.getDbmsLength();
    }

    public boolean isUnresolved()
    {
        return m_column == null || m_column.isUnresolved();
    }

    public String getIdentityString()
    {
        return "Column " + getID();
    }

    protected String getDefinitionElementName()
    {
        return "QualifiedColumn";
    }
}
