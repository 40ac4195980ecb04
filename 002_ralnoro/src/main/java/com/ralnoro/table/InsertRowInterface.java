package com.ralnoro.table;

/**
 * A table model that inserts rows in two steps: an uncommitted row is inserted, edited, then
 * committed (or cancelled).
 */
public interface InsertRowInterface {

    boolean isRowInsertionAllowed();

    /** True when rows can only be appended at the end. */
    boolean isTableExtendOnly();

    /** Inserts an empty uncommitted row at <code>rowIndex</code> (-1: at the end). */
    void insertUncommittedRow(int rowIndex);

    void commitUncommittedRow();

    void cancelUncommittedRow();

    boolean isUncommittedRowPresent();

    /** The index of the uncommitted row, -1 when there is none. */
    int getUncommittedRowNumber();
}
