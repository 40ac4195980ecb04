package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.CreateTableDataSelection;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.physical.RelationalSchema;

import java.util.List;

/**
 * A data selection whose results go into a new table of a schema; it wraps the selection
 * giving the results.
 */
public class CreateTableDataSelectionImpl extends DataSelectionImpl implements CreateTableDataSelection
{
    private DataSelection m_selection;

    private RelationalSchema m_schema;

    private String m_tableName;

    public CreateTableDataSelectionImpl()
    {
    }

    public CreateTableDataSelectionImpl(DataSelection selection, RelationalSchema schema, String tableName)
    {
        super(selection.getSession(), selection.getMetadataService());
        m_selection = selection;
        m_schema = schema;
        m_tableName = tableName;
        setParentBusinessModel(selection.getParentBusinessModel());
    }

    public DataSelection getDataSelection()
    {
        return m_selection;
    }

    public RelationalSchema getRelationalSchemaForCreation()
    {
        return m_schema;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    /** The result items of the wrapped selection. */
    public List getResultItems()
    {
        return m_selection == null ? super.getResultItems() : m_selection.getResultItems();
    }

    public List getReasonsNotValid()
    {
        List reasons = m_selection == null ? super.getReasonsNotValid() : m_selection.getReasonsNotValid();
        if (m_schema == null)
            reasons.add(new Reason(this, 6, 103, "CreateTableDataSelection.NoSchema.txt", new String[0]));
        return reasons;
    }

    protected String getDefinitionElementName()
    {
        return "CreateTableDataSelection";
    }
}
