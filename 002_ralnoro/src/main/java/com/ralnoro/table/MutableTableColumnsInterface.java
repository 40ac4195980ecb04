package com.ralnoro.table;

/**
 * A table model whose columns can be replaced or added (javax.swing.table.DefaultTableModel has both methods).
 */
public interface MutableTableColumnsInterface {

    /** Replaces the column identifiers (names); the column count follows. */
    void setColumnIdentifiers(Object[] columnIdentifiers);

    void addColumn(Object columnName);
}
