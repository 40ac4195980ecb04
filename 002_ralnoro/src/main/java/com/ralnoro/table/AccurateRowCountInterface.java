package com.ralnoro.table;

/**
 * A table model whose row count may be an estimate until all rows are read.
 */
public interface AccurateRowCountInterface {

    /** True when <code>getRowCount()</code> is the exact number of rows. */
    boolean isAccurateRowCountAvailable();
}
