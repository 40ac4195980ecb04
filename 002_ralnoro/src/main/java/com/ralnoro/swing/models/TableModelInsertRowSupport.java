package com.ralnoro.swing.models;

import javax.swing.table.TableModel;

/**
 * Keeps a row being inserted into a table model that cannot hold an uncommitted
 * row itself: its values live here, at a view position, until the row is committed
 * (then the values are handed over for the model to insert) or cancelled.
 */
public class TableModelInsertRowSupport
{
    protected Object[] rowValues;
    protected int uncommittedRow = -1;

    public TableModelInsertRowSupport()
    {
    }

    /**
     * Default values for a new row of the model: false for Boolean columns, an empty
     * string for String columns, <code>null</code> otherwise.
     */
    public static Object[] getDefaultRowValues(TableModel model)
    {
        int count = (model == null) ? 0 : model.getColumnCount();
        Object[] values = new Object[count];
        for (int c = 0; c < count; c++) {
            Class type = model.getColumnClass(c);
            if (type == Boolean.class) {
                values[c] = Boolean.FALSE;
            }
            else if (type == String.class) {
                values[c] = ""; //$NON-NLS-1$
            }
        }
        return values;
    }

    /**
     * Starts an uncommitted row at the given row index of the model (-1 or past the
     * end: after the last row).
     */
    public void insertUncommittedRow(TableModel model, int rowIndex)
    {
        if (isUncommittedRowPresent()) {
            throw new IllegalStateException("An uncommitted row is already present"); //$NON-NLS-1$
        }
        int rowCount = model.getRowCount();
        uncommittedRow = (rowIndex < 0 || rowIndex > rowCount) ? rowCount : rowIndex;
        rowValues = getDefaultRowValues(model);
    }

    public boolean isUncommittedRowPresent()
    {
        return uncommittedRow >= 0;
    }

    /** The row index of the uncommitted row, or -1. */
    public int getUncommittedRowNumber()
    {
        return uncommittedRow;
    }

    /** The model row shown at a row index, skipping the uncommitted row. */
    public int getAdjustedRowNumber(int row)
    {
        if (isUncommittedRowPresent() && row > uncommittedRow) {
            return row - 1;
        }
        return row;
    }

    public Object getValueAt(int column)
    {
        return (rowValues != null && column >= 0 && column < rowValues.length) ? rowValues[column] : null;
    }

    public void setValueAt(Object value, int column)
    {
        if (rowValues != null && column >= 0 && column < rowValues.length) {
            rowValues[column] = value;
        }
    }

    /**
     * Ends the uncommitted row and returns its values for the model to insert, or
     * <code>null</code> when there was none.
     */
    public Object[] commitUncommittedRow(TableModel model)
    {
        Object[] values = rowValues;
        rowValues = null;
        uncommittedRow = -1;
        return values;
    }

    /** Drops the uncommitted row. */
    public void cancelUncommittedRow(TableModel model)
    {
        rowValues = null;
        uncommittedRow = -1;
    }
}
