package com.ralnoro.swing.models;

import com.ralnoro.SpecialValues;
import com.ralnoro.models.itemlistmanager.DeleteRowInterface;
import com.ralnoro.models.itemlistmanager.InsertRowInterface;
import com.ralnoro.models.itemlistmanager.MoveRowInterface;
import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a list of {@link ValueItem}s, one row an item. The columns are
 * named by keys: "LABEL" gives the item itself (shown by its label), "VALUE" its
 * value, any other key (such as <code>ValueItem.PARENT</code>) the item's attribute.
 * Without keys there is one column, the item. The column one past the last gives
 * the item, whatever the columns are.
 */
public class ValueItemsToTableModelAdapter extends AbstractTableModel
    implements InsertRowInterface, DeleteRowInterface, MoveRowInterface
{
    public static final String LABEL = "LABEL"; //$NON-NLS-1$
    public static final String VALUE = "VALUE"; //$NON-NLS-1$

    protected List items;
    protected List columns = new ArrayList();
    protected List columnNames = new ArrayList();

    public ValueItemsToTableModelAdapter(Collection items)
    {
        if (items instanceof List) {
            this.items = (List) items;
        }
        else {
            this.items = (items == null) ? new ArrayList() : new ArrayList(items);
        }
    }

    /** Sets the keys of the columns ("LABEL", "VALUE", attribute names). */
    public void setColumns(List keys)
    {
        columns = (keys == null) ? new ArrayList() : new ArrayList(keys);
        fireTableStructureChanged();
    }

    public void setColumnName(String name, int column)
    {
        while (columnNames.size() <= column) {
            columnNames.add(null);
        }
        columnNames.set(column, name);
        fireTableStructureChanged();
    }

    public String getColumnName(int column)
    {
        if (column < columnNames.size() && columnNames.get(column) != null) {
            return (String) columnNames.get(column);
        }
        return super.getColumnName(column);
    }

    public int getColumnCount()
    {
        return Math.max(1, Math.max(columns.size(), columnNames.size()));
    }

    public int getRowCount()
    {
        return items.size();
    }

    public Object getValueAt(int row, int column)
    {
        Object item = items.get(row);
        if (column >= getColumnCount() || !(item instanceof ValueItem)) {
            return (column == 0 || column >= getColumnCount()) ? item : null;
        }
        String key = (column < columns.size()) ? (String) columns.get(column) : (column == 0 ? LABEL : null);
        ValueItem vi = (ValueItem) item;
        if (key == null || LABEL.equals(key)) {
            return (column == 0) ? vi : vi.getLabel();
        }
        if (VALUE.equals(key)) {
            return vi.getValue();
        }
        return vi.getAttribute(key);
    }

    /** Adds an item at the end. */
    public void addRow(ValueItem item)
    {
        items.add(item);
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    public void deleteRow(int row)
    {
        items.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public boolean canDeleteRow(int row)
    {
        return row >= 0 && row < items.size();
    }

    public boolean canInsertRow(int row)
    {
        return row >= 0 && row <= items.size();
    }

    /** Inserts an empty item. */
    public int insertRow(int row)
    {
        return insertRow(new Object[] { new ValueItem() }, row);
    }

    /** Inserts the first value of the row data as it is, the value the editor compares with column 0. */
    public int insertRow(Object[] rowData, int row)
    {
        Object item = (rowData == null || rowData.length == 0) ? null : rowData[0];
        int index = (row < 0 || row > items.size()) ? items.size() : row;
        items.add(index, item);
        fireTableRowsInserted(index, index);
        return index;
    }

    public boolean canMoveRow(int start, int end, int to)
    {
        int count = end - start + 1;
        return start >= 0 && end < items.size() && start <= end && to >= 0 && to + count <= items.size();
    }

    public int moveRowRange(int start, int end, int to)
    {
        List moved = new ArrayList(items.subList(start, end + 1));
        items.subList(start, end + 1).clear();
        items.addAll(to, moved);
        fireTableRowsUpdated(Math.min(start, to), Math.max(end, to + moved.size() - 1));
        return to;
    }

    /** Whether an item holds a special value (all, other). */
    public boolean containsSpecialValue()
    {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            Object value = (item instanceof ValueItem) ? ((ValueItem) item).getValue() : item;
            if (value instanceof SpecialValues) {
                return true;
            }
        }
        return false;
    }
}
