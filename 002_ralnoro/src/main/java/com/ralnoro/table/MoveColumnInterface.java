package com.ralnoro.table;

/**
 * A table (model) whose columns can be moved.
 */
public interface MoveColumnInterface {

    boolean isColumnMoveAllowed(int column, int targetColumn);

    void moveColumn(int column, int targetColumn);
}
