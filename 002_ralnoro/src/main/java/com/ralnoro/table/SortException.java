package com.ralnoro.table;

/**
 * Signals that a table model could not be sorted as asked.
 */
public class SortException extends TableException {
    private static final long serialVersionUID = 1L;
}
