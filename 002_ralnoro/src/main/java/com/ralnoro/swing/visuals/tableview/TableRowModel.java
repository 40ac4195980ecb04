package com.ralnoro.swing.visuals.tableview;

import javax.swing.ListSelectionModel;

/**
 * The rows of a {@link TableView}: their order in the view (rows can be moved
 * without changing the table model), their selection and their margin.
 */
public interface TableRowModel
{
    public int getRowCount();

    /** Moves the row at view index <code>rowIndex</code> to view index <code>newIndex</code>. */
    public void moveRow(int rowIndex, int newIndex);

    /** Puts the rows back in model order, keeping held rows in place. */
    public void clearRowMoves();

    public int convertRowIndexToModel(int viewRowIndex);

    public int convertRowIndexToView(int modelRowIndex);

    public void setRowMargin(int newMargin);

    public int getRowMargin();

    public void setSelectionModel(ListSelectionModel newModel);

    public ListSelectionModel getSelectionModel();

    public void setRowSelectionAllowed(boolean flag);

    public boolean getRowSelectionAllowed();

    public int[] getSelectedRows();

    public int getSelectedRowCount();

    public void addRowModelListener(TableRowModelListener x);

    public void removeRowModelListener(TableRowModelListener x);
}
