package com.ralnoro.swing.visuals.treetable;

import java.awt.event.ActionEvent;

/**
 * An action event on one cell of a {@link TreeTable}: a cell popup action or a click on
 * a link cell. Row and column are view indices.
 */
public class CellActionEvent extends ActionEvent {

    private static final long serialVersionUID = 1L;

    private final int row;
    private final int column;

    public CellActionEvent(TreeTable source, int id, String command, int row, int column) {
        super(source, id, command);
        this.row = row;
        this.column = column;
    }

    public TreeTable getTreeTable() {
        return (TreeTable) getSource();
    }

    public int getRow() {
        return row;
    }

    /** @return the value of the cell the event is about, or null when it lies outside the table */
    public Object getValue() {
        TreeTable t = getTreeTable();
        if (row < 0 || column < 0 || row >= t.getRowCount() || column >= t.getColumnCount()) return null;
        return t.getValueAt(row, column);
    }

    public String paramString() {
        return super.paramString() + ",row=" + row + ",column=" + column;
    }
}
