package com.ralnoro.table;

/**
 * A table model that rows can be deleted from.
 */
public interface DeleteRowInterface {

    boolean isRowDeletionAllowed();

    void deleteRow(int rowIndex);
}
