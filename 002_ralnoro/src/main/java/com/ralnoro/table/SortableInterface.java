package com.ralnoro.table;

/**
 * A table model that can sort its rows by named columns.
 */
public interface SortableInterface {

    /**
     * Sorts by the given columns, in order of precedence, each in its direction
     * (the constants of <code>com.ralnoro.util.SortDirectionInterface</code>).
     */
    void sort(String[] columnNames, int[] directions) throws SortException;

    /** The columns of the current sort, empty when unsorted. */
    String[] getSortedColumns();

    /** The directions of the current sort, parallel to {@link #getSortedColumns()}. */
    int[] getSortedDirections();

    boolean isSortAllowed();

    boolean isColumnSortable(String columnName);
}
