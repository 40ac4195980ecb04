package com.ralnoro.table;

/**
 * A table model whose rows can be changed.
 */
public interface UpdateRowInterface {

    boolean isRowUpdateAllowed();
}
