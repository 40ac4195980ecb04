package com.ralnoro.swing.adapters;

import com.ralnoro.codepolicy.SASScope;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * This action moves the selection to the previous/next editable cell in the
 * direction given by its increment and starts editing that cell.
 * 
 */
@SASScope
public class EditNavigationalAction extends AbstractAction {
	// row/column index increment (typically must be a -1 or 1 )
	protected int dx;
	

	public EditNavigationalAction(int dx) {
		this.dx = dx;
	}
	
	// compute the next cell location
	protected Point getNextCellLocation(JTable table, int currentRow, int currentCol, int dx) {
		// get the current table row and column counts
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();
        // get the current position
        int newRow = currentRow;
        // Moves along the row first. Overflow wraps the column and carries the step into the row.
        // Example: in a 3x4 table, row 1 col 3 with dx 1 gives row 2 col 0.
        int newColumn = currentCol + dx;
        // test for the new position within the confines of the table
        if (newColumn < 0) {
        	newColumn = columnCount - 1;
        	newRow = newRow + dx;
        } else if (newColumn >= columnCount) {
            newColumn = 0;
            newRow = newRow + dx;
        }
        // Rows wrap at both ends, so after the last cell (row 2 col 3) comes row 0 col 0. This
        // assumes dx is -1 or 1.
        if (newRow >= rowCount) {
        	newRow = 0;
        } else if (newRow < 0) {
        	newRow = rowCount - 1;
        }
        // x holds the row and y the column, the reverse of screen coordinates.
        return new Point(newRow, newColumn);
	}
	
	// move to the target cell in the direction of movement that is editable
	protected Point moveToEditableCell(JTable table, int currentRow, int currentCol, int dx, int currentCount) {
		// get the table row count
        int rowCount = table.getRowCount();
        // give up after as many steps as there are cells
        while (currentCount < rowCount * table.getColumnCount()) {
            currentCount = currentCount + 1;
            // get the target cell next to the current in the direction of movement
            Point nextLoc = getNextCellLocation(table, currentRow, currentCol, dx);
            // the table model
            TableModel tableModel = table.getModel();
            // check whether the cell at the next location is editable
            boolean isEditable  = tableModel.isCellEditable(nextLoc.x, table.convertColumnIndexToModel(nextLoc.y));
            // if the cell is editable then we have reached our cell, otherwise go on from it
            if (isEditable) {
            	return nextLoc;
            }
            currentRow = nextLoc.x;
            currentCol = nextLoc.y;
        }
        // (-1,-1) means no editable cell was found.
        return new Point(-1,-1);
	}
	
    /**
     * Perform the movement as user was moving around through the
     * table.
     * <p>
     * 
     * @param e
     *            the command/key that was executed
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JTable table = (JTable)e.getSource();
        ListSelectionModel rowSelectionModel = table.getSelectionModel();
        ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
        // The anchor, not the selection minimum, is the cell the user last moved to.
        final int anchorRow = rowSelectionModel.getAnchorSelectionIndex();
        final int anchorColumn = columnSelectionModel.getAnchorSelectionIndex();
        // A pending edit is committed first. If the editor rejects its value, nothing moves and
        // editing continues.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
        	return;
        }

		Point cell = moveToEditableCell(table, anchorRow, anchorColumn, dx, 0);
		if (cell.x < 0 || cell.y < 0) {
			// Without an editable target, only the selection moves to the neighbouring cell.
			cell = getNextCellLocation(table, anchorRow, anchorColumn, dx);
		}

        int selRowStart = rowSelectionModel.getMinSelectionIndex();
        int selRowEnd = rowSelectionModel.getMaxSelectionIndex();
        int selColStart = columnSelectionModel.getMinSelectionIndex();
        int selColEnd = columnSelectionModel.getMaxSelectionIndex();
        
        // If the target lies inside the selected block, the block stays selected and only the
        // anchor and lead move. Otherwise the selection collapses to the target.
        if (cell.x >= selRowStart && cell.x <= selRowEnd
                && cell.y >= selColStart && cell.y <= selColEnd) {
            table.changeSelection(cell.x, cell.y, true, true);
        } else {
            table.changeSelection(cell.x, cell.y, false, false);
        }

        final JTable table2 = table;
        final Point cell2 = cell;
        
        // Deferred until the current key event is done, so the editor opens on the new selection
        // and keeps focus.
        SwingUtilities.invokeLater(new Runnable() {
           @Override
           public void run() {
               if (table2.editCellAt(cell2.x, cell2.y)) {
                   Component editorComp = table2.getEditorComponent();
                    if (editorComp != null) {
                        editorComp.requestFocus();
                    }
                }
            }
        });
    }
}
