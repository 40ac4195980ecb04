package com.ralnoro.table;

/**
 * Signals a failure of a table model operation.
 */
public class TableException extends Exception {
    private static final long serialVersionUID = 1L;
}
