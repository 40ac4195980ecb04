package com.ralnoro.table;

/**
 * A table model that checks a value before it is stored in a cell.
 */
public interface TableDataValidationInterface {

    /** True when <code>value</code> may be stored at the given cell. */
    boolean validate(Object value, int row, int column);
}
