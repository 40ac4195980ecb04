package com.ralnoro.graphics.components;

/**
 * The variables that play one role in a graph (category, response, ...), as a
 * linked list.
 */
public class VariableList {

    private final String columnName;
    private final String label;
    private VariableList next;

    public VariableList(String columnName, String label) {
        this(columnName, label, null);
    }

    public VariableList(String columnName, String label, VariableList next) {
        this.columnName = columnName;
        this.label = label;
        this.next = next;
    }

    public String getColumnName() {
        return columnName;
    }

    /** @return the label, or null when the variable has none */
    public String getLabel() {
        return label;
    }

    public VariableList getNext() {
        return next;
    }

    public void setNext(VariableList next) {
        this.next = next;
    }
}
