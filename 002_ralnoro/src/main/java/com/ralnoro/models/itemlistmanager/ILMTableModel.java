package com.ralnoro.models.itemlistmanager;

import com.ralnoro.models.itemlistmanager.tree.ILMTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The table model of an item list manager: one item per row, kept in the row's first cell.
 * When the item is an {@link ILMTreeNode}, the row's column values are asked of
 * {@link #getValueAt(ILMTreeNode, int)} and set through {@link #setValueAt(ILMTreeNode, int, Object)}.
 * Rows keep the data they were added with, whatever the column count.
 */
public class ILMTableModel extends DefaultTableModel implements MoveRowInterface, DeleteRowInterface,
        DeleteRowsInterface {
    private static final long serialVersionUID = 1L;

    public ILMTableModel() {
        super();
    }

    public void insertRow(int row, Vector rowData) {
        // Null becomes an empty row. Unlike the default model, the row is not padded to the column
        // count.
        dataVector.insertElementAt(rowData == null ? new Vector() : rowData, row);
        fireTableRowsInserted(row, row);
    }

    private ILMTreeNode getNode(int row) {
        List rowData = (List) dataVector.get(row);
        if (!rowData.isEmpty() && rowData.get(0) instanceof ILMTreeNode) {
            return (ILMTreeNode) rowData.get(0);
        }
        return null;
    }

    public Object getValueAt(int row, int column) {
        ILMTreeNode node = getNode(row);
        if (node != null) {
            return getValueAt(node, column);
        }
        List rowData = (List) dataVector.get(row);
        // A row shorter than the column count reads null for the missing columns.
        return column < rowData.size() ? rowData.get(column) : null;
    }

    public void setValueAt(Object value, int row, int column) {
        ILMTreeNode node = getNode(row);
        if (node != null) {
            setValueAt(node, column, value);
            fireTableCellUpdated(row, column);
            return;
        }
        Vector rowData = dataVector.get(row);
        if (column >= rowData.size()) {
            // Grows the row with nulls first, so set does not throw: a 1-cell row written at
            // column 3 becomes 4 cells.
            rowData.setSize(column + 1);
        }
        rowData.set(column, value);
        fireTableCellUpdated(row, column);
    }

    /** The value of column <code>columnIndex</code> for the item: here the item itself. */
    public Object getValueAt(ILMTreeNode leaf, int columnIndex) {
        return leaf == null ? null : leaf.getItem();
    }

    /** Sets the value of column <code>columnIndex</code> for the item (here: replaces the item); returns the value now held. */
    public Object setValueAt(ILMTreeNode leaf, int columnIndex, Object newValue) {
        if (leaf != null) {
            leaf.setItem(newValue);
        }
        return newValue;
    }

    public boolean canMoveRow(int start, int end, int to) {
        int rowCount = getRowCount();
        // The whole block must fit: with 5 rows, moving rows 1-2 to 3 ends at 4 and is allowed; to
        // 4 it would end at 5.
        return start >= 0 && start <= end && end < rowCount && to >= 0 && to + (end - start) < rowCount;
    }

    public int moveRowRange(int start, int end, int to) {
        if (start != to) {
            moveRow(start, end, to);
        }
        return to;
    }

    public boolean canDeleteRow(int rowIndex) {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    public void deleteRow(int rowIndex) {
        deleteRows(new int[] { rowIndex });
    }

    public List deleteRows(int[] rowIndices) {
        List removed = new ArrayList();
        if (rowIndices == null) {
            return removed;
        }
        // Works on a sorted copy, leaving the caller's array as it was. Walking from the end keeps
        // lower indices valid while rows go. Out-of-range and repeated indices are skipped.
        // {3,1,3} removes row 3, then row 1, and returns [item of 1, item of 3].
        int[] rows = rowIndices.clone();
        Arrays.sort(rows);
        for (int i = rows.length - 1; i >= 0; i--) {
            if (canDeleteRow(rows[i]) && (i == rows.length - 1 || rows[i] != rows[i + 1])) {
                List rowData = (List) dataVector.get(rows[i]);
                removed.add(0, rowData.isEmpty() ? null : rowData.get(0));
                removeRow(rows[i]);
            }
        }
        return removed;
    }
}
