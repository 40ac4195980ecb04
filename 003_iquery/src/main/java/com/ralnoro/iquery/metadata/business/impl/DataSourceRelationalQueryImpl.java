/*
 * Exposes a data selection as a table data source. The constructor builds an in-memory table with
 * one column for each selected item whose role is an output result role. Each column is named by
 * the item's result set ID, and its types come from the item's expression type. The base table
 * data source then serves this table like any other, and the selection itself is added to the
 * items the downward definition refers to.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceRelationalQuery;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A data selection used as a table: its columns are the output result items of the
 * selection, named by their result set IDs.
 */
public class DataSourceRelationalQueryImpl extends DataSourceTableImpl implements DataSourceRelationalQuery
{
    private DataSelection _selection;

    public DataSourceRelationalQueryImpl()
    {
    }

    public DataSourceRelationalQueryImpl(BusinessModel model, DataSelection selection) throws MetadataException
    {
        // Passes no access path and no table, so the table is set only after it is built below.
        super(model, null, null);
        _selection = selection;
        // The label is set before setTable, because setTable fills in the label only when it is
        // still null, so the selection's label or ID wins. For example, a selection with a null
        // label and ID "ds1" gets the label "ds1".
        setLabel(selection.getLabel() != null ? selection.getLabel() : selection.getID());
        setTable(buildTable(selection));
    }

    public DataSelection getDataSelection()
    {
        return _selection;
    }

    /** A table whose columns are the output result items of the selection. */
    private static InMemoryTable buildTable(DataSelection selection) throws MetadataException
    {
        InMemoryTable table = InMemoryFactory.getInstance().newTable();
        table.setLabel(selection.getLabel() != null ? selection.getLabel() : selection.getID());
        List columns = new ArrayList();
        for (Iterator it = selection.getSelectedItems().iterator(); it.hasNext();)
        {
            SelectedItem selected = (SelectedItem) it.next();
            // Items whose role is not an output result role for this selection get no column.
            if (!Role.isOutputResultRole(selection, selected.getRole()))
                continue;
            DataItem item = selected.getItem();
            InMemoryColumn column = InMemoryFactory.getInstance().newColumn();
            int type = item.getExpressionType();
            // The result set ID becomes the column name, so queries against this table refer to
            // items by that ID.
            column.setSasName(item.getResultSetID());
            column.setLabel(item.getLabel());
            column.setDescription(item.getDescription());
            // Only character expressions are typed "C"; date, time, timestamp and all other types
            // are "N".
            column.setSasType(type == ExpressionInterface.TYPE_CHARACTER ? "C" : "N");
            // Maps the expression type to a java.sql.Types code. For example, TYPE_DATE gives
            // Types.DATE, while any type not listed, such as numeric, falls through to
            // Types.DOUBLE.
            column.setDbmsType(type == ExpressionInterface.TYPE_CHARACTER ? Types.VARCHAR
                : type == ExpressionInterface.TYPE_DATE ? Types.DATE
                : type == ExpressionInterface.TYPE_TIME ? Types.TIME
                : type == ExpressionInterface.TYPE_TIMESTAMP ? Types.TIMESTAMP : Types.DOUBLE);
            // When the item forces its formatting, the column gets no format of its own.
            column.setSasFormat(item.isFormattingForced() ? null : item.getFormat());
            column.setOwningTable(table);
            columns.add(column);
        }
        // The columns are set once, after the loop, in the order the output items were selected.
        table.setColumns(columns);
        return table;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        super.accumulateDirectlyReferencedItemsInDownwardDefinition(intoList);
        // The selection is added after whatever the base class adds for the table.
        if (_selection != null)
            intoList.add(_selection);
    }

    protected String getDefinitionElementName()
    {
        return "DataSourceRelationalQuery";
    }
}
