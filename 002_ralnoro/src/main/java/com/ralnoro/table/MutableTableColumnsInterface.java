package com.ralnoro.table;

/**
 * A table model whose columns can be replaced or added (javax.swing.table.DefaultTableModel has both methods).
 */
public interface MutableTableColumnsInterface {

    void addColumn(Object columnName);
}
