package com.ralnoro.table;

/**
 * Decides which cells of a table may be edited, and how rows are inserted.
 */
public interface EditControllerInterface {

    boolean isEditEnabled();

    void setEditEnabled(boolean edit);

    boolean isEditableColumn(String columnName);

    String[] getEditableColumns();

    void setEditableColumns(String[] columnNames);

    int getInsertMode();

    void setInsertMode(int mode);
}
