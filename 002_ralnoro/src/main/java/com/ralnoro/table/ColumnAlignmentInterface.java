package com.ralnoro.table;

/**
 * A table model that says how the values of each column are aligned.
 */
public interface ColumnAlignmentInterface {

    /** A <code>javax.swing.SwingConstants</code> alignment (LEFT, CENTER, RIGHT, LEADING, TRAILING). */
    int getColumnAlignment(int columnIndex);
}
