package com.ralnoro.models.itemlistmanager;

/**
 * An item list model that rows can be inserted into.
 */
public interface InsertRowInterface {

    boolean canInsertRow(int rowIndex);

    /** Inserts a new default row at <code>rowIndex</code>; returns the index of the new row. */
    int insertRow(int rowIndex);

    /** Inserts a row of the given values at <code>rowIndex</code>; returns the index of the new row. */
    int insertRow(Object[] rowData, int rowIndex);
}
