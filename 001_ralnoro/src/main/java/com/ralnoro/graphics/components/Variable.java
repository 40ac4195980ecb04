package com.ralnoro.graphics.components;

import com.ralnoro.codepolicy.SASScope;

/**
 * A column of a table model that a graph uses (for instance the region id or
 * the response of a map), with its format, informat, label and, for a
 * response, how its values are put into classes.
 */
@SASScope
public class Variable {

    private final int columnIndex;
    private final String format;
    private final String informat;
    private final String label;
    private final CategorizationModel categorizationModel;

    public Variable(int columnIndex) {
        this(columnIndex, null, null, null, null, null);
    }

    /**
     * @param columnIndex the column of the table model
     * @param format the SAS format of the values, or null
     * @param informat the SAS informat of the values, or null
     * @param label the label, or null
     * @param categorizationModel how values are put into classes, or null
     * @param columnName the name of the column, or null (not kept)
     */
    public Variable(int columnIndex, String format, String informat, String label, CategorizationModel categorizationModel, String columnName) {
        this.columnIndex = columnIndex;
        this.format = format;
        this.informat = informat;
        this.label = label;
        this.categorizationModel = categorizationModel;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getFormat() {
        return format;
    }

    public String getInformat() {
        return informat;
    }

    public String getLabel() {
        return label;
    }

    public CategorizationModel getCategorizationModel() {
        return categorizationModel;
    }
}
