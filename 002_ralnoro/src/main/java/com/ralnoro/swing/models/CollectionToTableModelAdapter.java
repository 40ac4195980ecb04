package com.ralnoro.swing.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a <code>java.util.List</code>: each element is a row.
 */
public class CollectionToTableModelAdapter extends AbstractTableModel
{
    protected List model = new ArrayList();

    public int getRowCount()
    {
        return model.size();
    }

    public int getColumnCount()
    {
        return 1;
    }

    public Object getValueAt(int row, int column)
    {
        return model.get(row);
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
