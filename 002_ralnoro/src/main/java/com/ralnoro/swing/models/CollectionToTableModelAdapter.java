package com.ralnoro.swing.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a <code>java.util.List</code>: each element is a row; an
 * element that is an <code>Object[]</code> or a <code>List</code> gives the row's
 * cells, any other element is a one-cell row.
 */
public class CollectionToTableModelAdapter extends AbstractTableModel
{
    protected List model;
    protected List columnNames;

    public CollectionToTableModelAdapter()
    {
        this(null, null);
    }

    public CollectionToTableModelAdapter(Collection rows)
    {
        this(rows, null);
    }

    public CollectionToTableModelAdapter(Collection rows, List columnNames)
    {
        if (rows instanceof List) {
            model = (List) rows;
        }
        else {
            model = (rows == null) ? new ArrayList() : new ArrayList(rows);
        }
        this.columnNames = (columnNames == null) ? new ArrayList() : new ArrayList(columnNames);
    }

    public List getModel()
    {
        return model;
    }

    public void setModel(List rows)
    {
        model = (rows == null) ? new ArrayList() : rows;
        fireTableStructureChanged();
    }

    public void setColumnNames(List names)
    {
        columnNames = (names == null) ? new ArrayList() : new ArrayList(names);
        fireTableStructureChanged();
    }

    public int getRowCount()
    {
        return model.size();
    }

    public int getColumnCount()
    {
        int count = Math.max(1, columnNames.size());
        for (int i = 0; i < model.size(); i++) {
            count = Math.max(count, cells(model.get(i)).length);
        }
        return count;
    }

    public String getColumnName(int column)
    {
        if (column < columnNames.size() && columnNames.get(column) != null) {
            return columnNames.get(column).toString();
        }
        return super.getColumnName(column);
    }

    private static Object[] cells(Object row)
    {
        if (row instanceof Object[]) {
            return (Object[]) row;
        }
        if (row instanceof List) {
            return ((List) row).toArray();
        }
        return new Object[] { row };
    }

    public Object getValueAt(int row, int column)
    {
        Object[] cells = cells(model.get(row));
        return (column < cells.length) ? cells[column] : null;
    }

    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    public void setValueAt(Object value, int row, int column)
    {
        Object element = model.get(row);
        if (element instanceof Object[] && column < ((Object[]) element).length) {
            ((Object[]) element)[column] = value;
        }
        else if (element instanceof List && column < ((List) element).size()) {
            ((List) element).set(column, value);
        }
        else if (column == 0) {
            model.set(row, value);
        }
        else {
            return;
        }
        fireTableCellUpdated(row, column);
    }

    /** Adds a row (an element of the list) at the end. */
    public void addRow(Object row)
    {
        model.add(row);
        fireTableRowsInserted(model.size() - 1, model.size() - 1);
    }

    public void deleteRow(int row)
    {
        model.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /** Removes every row; returns whether there were rows to remove. */
    public boolean deleteAllRows()
    {
        int count = model.size();
        if (count == 0) {
            return false;
        }
        model.clear();
        fireTableRowsDeleted(0, count - 1);
        return true;
    }
}
