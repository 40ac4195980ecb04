package com.ralnoro.swing.visuals.tableview.editors;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor for cells that must not be edited: it never starts editing.
 */
public class NonEditableEditor extends AbstractCellEditor implements TableCellEditor
{
    public NonEditableEditor()
    {
    }

    /** Always <code>false</code>: the cell cannot be edited. */
    public boolean isCellEditable(EventObject anEvent)
    {
        return false;
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }

    public Object getCellEditorValue()
    {
        return value;
    }

    private Object value;

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // editing never starts; keep the value so that a forced stop gives it back unchanged
        this.value = value;
        return table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }
}
