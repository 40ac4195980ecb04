/*
 * Adapts a ValueListEditor to the dual-selector interfaces by treating each table row as one item.
 * Items are read through getItem, selection goes through the editor's TableView, additions and
 * deletions go through the editor, and reordering goes through the table model. Items are matched
 * by equals, so every row equal to a given value is selected or removed. The selection methods
 * ignore indexes outside 0 to getCount()-1.
 */
package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.models.itemlistmanager.MoveRowInterface;
import com.ralnoro.swing.visuals.EditorInterface;
import com.ralnoro.swing.visuals.ValueListEditor;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The target side of a value table selector: a {@link ValueListEditor} whose rows
 * are the chosen values (value items). Values can also be typed in the editor.
 */
public class ValueListEditorDualSelectorAdapter implements DualSelectorV2Interface, DualSelectorUpDownInterface
{
    protected ValueListEditor valueListEditor;
    protected JComponent parentSelector;

    public ValueListEditorDualSelectorAdapter(JComponent parentSelector, EditorInterface editor)
    {
        this.parentSelector = parentSelector;
        this.valueListEditor = new ValueListEditor(editor);
    }

    public ValueListEditor getValueListEditor()
    {
        return valueListEditor;
    }

    protected TableView getTable()
    {
        return valueListEditor.getTable();
    }

    protected TableModel getModel()
    {
        return valueListEditor.getModel();
    }

    /** The item of a row: the row's hidden item column when the model has one, else its first cell. */
    protected Object getItem(int row)
    {
        TableModel model = getModel();
        // Column getColumnCount() lies one past the visible columns, so this relies on the adapter
        // answering for that index.
        if (model instanceof com.ralnoro.swing.models.ValueItemsToTableModelAdapter) {
            return model.getValueAt(row, model.getColumnCount());
        }
        return model.getValueAt(row, 0);
    }

    public JComponent getComponent()
    {
        return valueListEditor;
    }

    public JComponent getContainerComponent()
    {
        return valueListEditor;
    }

    public int getCount()
    {
        TableModel model = getModel();
        // A null model counts as zero rows, so the row loops in the other methods run no
        // iterations.
        return (model == null) ? 0 : model.getRowCount();
    }

    public int getSelectedCount()
    {
        return getTable().getSelectedRowCount();
    }

    public int getLastSelectedIndex()
    {
        int[] rows = getTable().getSelectedRows();
        // JTable returns selected rows in ascending order, so this is the highest selected row.
        return (rows.length == 0) ? -1 : rows[rows.length - 1];
    }

    public void setSelectedIndex(int index)
    {
        // An out-of-range index is ignored and leaves the current selection as it was.
        if (index >= 0 && index < getCount()) {
            getTable().setRowSelectionInterval(index, index);
            getTable().scrollRectToVisible(getTable().getCellRect(index, 0, true));
        }
    }

    public void setSelectedIndices(int[] indices)
    {
        TableView table = getTable();
        // Clearing first makes the indexes replace the selection; null, or only out-of-range
        // indexes, leaves nothing selected.
        table.clearSelection();
        if (indices == null) {
            return;
        }
        boolean scrolled = false;
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] >= 0 && indices[i] < getCount()) {
                table.addRowSelectionInterval(indices[i], indices[i]);
                // Only the first valid index is scrolled into view.
                if (!scrolled) {
                    table.scrollRectToVisible(table.getCellRect(indices[i], 0, true));
                    scrolled = true;
                }
            }
        }
    }

    public void setSelectedValues(List values)
    {
        if (values == null) {
            return;
        }
        List indices = new ArrayList();
        for (int row = 0; row < getCount(); row++) {
            // Matching uses equals, so each row equal to a value is selected, duplicates included.
            if (values.contains(getItem(row))) {
                indices.add(Integer.valueOf(row));
            }
        }
        int[] rows = new int[indices.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((Integer) indices.get(i)).intValue();
        }
        setSelectedIndices(rows);
    }

    public void clearSelections()
    {
        getTable().clearSelection();
    }

    public List getSelectedItems()
    {
        List items = new ArrayList();
        int[] rows = getTable().getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            items.add(getItem(rows[i]));
        }
        return items;
    }

    public List getAllItems()
    {
        List items = new ArrayList();
        for (int row = 0; row < getCount(); row++) {
            items.add(getItem(row));
        }
        return items;
    }

    public List getAllMoveableItems()
    {
        // Every row counts as moveable.
        return getAllItems();
    }

    public void addItems(List newItems)
    {
        // A null or empty list is ignored.
        if (newItems != null && !newItems.isEmpty()) {
            valueListEditor.addItems(newItems);
        }
    }

    public void removeItems(List items)
    {
        if (items == null || items.isEmpty()) {
            return;
        }
        List rows = new ArrayList();
        for (int row = 0; row < getCount(); row++) {
            // The collected row indexes are ascending, since rows are scanned from the top.
            if (items.contains(getItem(row))) {
                rows.add(Integer.valueOf(row));
            }
        }
        int[] indices = new int[rows.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = ((Integer) rows.get(i)).intValue();
        }
        // When every row matches and the model is a DefaultTableModel, all rows are removed in one
        // call; otherwise the matched rows are deleted by index.
        if (indices.length == getCount() && getModel() instanceof DefaultTableModel) {
            valueListEditor.deleteAllRows();
        }
        else {
            valueListEditor.deleteRows(indices);
        }
    }

    public boolean isInAdapter(Object item)
    {
        for (int row = 0; row < getCount(); row++) {
            Object o = getItem(row);
            // The == test lets a null item match a row whose item is null.
            if (o == item || (o != null && o.equals(item))) {
                return true;
            }
        }
        return false;
    }

    public int[] getSelectedIndices()
    {
        return getTable().getSelectedRows();
    }

    public boolean isSelectedIndex(int index)
    {
        return getTable().isRowSelected(index);
    }

    public boolean canMove(int[] indices, int offset)
    {
        if (indices == null || indices.length == 0 || offset == 0) {
            return false;
        }
        // The caller's array is copied before sorting so its order is not changed. With rows {3,
        // 1} and 5 rows: offset -1 gives sorted {1, 3}, 0 >= 0 and 2 < 5, so true; offset -2 gives
        // -1, so false.
        int[] sorted = indices.clone();
        Arrays.sort(sorted);
        return sorted[0] + offset >= 0 && sorted[sorted.length - 1] + offset < getCount();
    }

    /** Moves the rows by the offset, keeping them selected. */
    public void moveItems(int[] selectedIndices, int offset)
    {
        if (!canMove(selectedIndices, offset)) {
            return;
        }
        int[] rows = selectedIndices.clone();
        Arrays.sort(rows);
        TableModel model = getModel();
        int[] moved = new int[rows.length];
        // Moving up goes through the rows in ascending order and moving down in descending order,
        // so no moved row lands on a selected row that has not moved yet. For rows {2, 3} with
        // offset +1, row 3 moves to 4 first, then row 2 moves to 3. In the other order, row 2
        // would swap with row 3 first, and the next move would carry the wrong row.
        if (offset < 0) {
            for (int i = 0; i < rows.length; i++) {
                moved[i] = moveRow(model, rows[i], offset);
            }
        }
        else {
            for (int i = rows.length - 1; i >= 0; i--) {
                moved[i] = moveRow(model, rows[i], offset);
            }
        }
        // moved[i] holds the new position of the i-th sorted row, so the moved rows stay selected.
        setSelectedIndices(moved);
    }

    private int moveRow(TableModel model, int row, int offset)
    {
        if (model instanceof MoveRowInterface) {
            // The index returned by the model is taken as the row's new position.
            return ((MoveRowInterface) model).moveRowRange(row, row, row + offset);
        }
        if (model instanceof DefaultTableModel) {
            ((DefaultTableModel) model).moveRow(row, row, row + offset);
            return row + offset;
        }
        // Other models are not reordered, and the row keeps its index.
        return row;
    }
}
