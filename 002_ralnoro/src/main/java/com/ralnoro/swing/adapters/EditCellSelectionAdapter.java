package com.ralnoro.swing.adapters;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This object is used to control the behavior of the selections that rely on the
 * action of normal JTable selections of an entire row (instead of an entire cell).
 * Ie..., when a value is changed in one of the selected columns, the editable
 * value in the edit column of this row should be focused.
 * 
 */
@SASScope
public class EditCellSelectionAdapter implements ListSelectionListener {
	// column to change upon selection
	protected int editColumn;
	// array of columns under selection keep alive
	protected int [] selectedColumns;
	// parent table being focused
	protected JTable table;

	public EditCellSelectionAdapter(JTable table, int editColumn, int [] selectedColumns) {
		this.table = table;
		this.editColumn = editColumn;
		this.selectedColumns = selectedColumns;
	}

    /**
     * Selection event occured in the relevant list.  If selection was not adjusting
     * then we should now be in production and requiring changes.
     * <p>
     */
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            editCell(table.getSelectedRow(), table.getSelectedColumn());
        }
    }

    // edit and focus the current cell that has been moved to
    protected void editCell(int row, int col) {
        boolean columnFound = false;
        for (int i = 0; i < selectedColumns.length; i++) {
            int selCol = table.convertColumnIndexToView(selectedColumns[i]);
            if (selCol == col) {
                columnFound = true;
                break;
            }
        }
        int editCol = table.convertColumnIndexToView(editColumn);
        if (columnFound && table.isCellEditable(row, editCol)) {
            table.changeSelection(row, editCol, false, false);
            if (table.editCellAt(row, editCol)) {
                Component editorComp = table.getEditorComponent();
                if (editorComp != null) {
                    editorComp.requestFocus();
                }
            }
        }
    }
}
