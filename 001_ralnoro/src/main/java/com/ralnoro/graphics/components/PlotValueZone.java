/*
 * Extends DataZone with the formatted values of one plot point, one ValueList per role (column,
 * row, x, group, y, second y, size and data tip). The shape comes from the constructor, and each
 * role value starts null until its setter runs.
 */
package com.ralnoro.graphics.components;

import java.awt.Shape;

/**
 * The area of one point of a plot with its values in each role.
 */
public class PlotValueZone extends DataZone {

    /**
     * Each ValueList heads a chain ordered like the VariableList of the same role in
     * PlotImageMapInfo, and the field stays null until its setter is called.
     */
    private ValueList columnValue;
    private ValueList rowValue;
    private ValueList xValue;
    private ValueList groupValue;
    private ValueList yValue;
    private ValueList y2Value;
    private ValueList sizeValue;
    private ValueList dataTipValue;

    public PlotValueZone(Shape shape) {
        super(shape);
    }

    public ValueList getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(ValueList v) {
        columnValue = v;
    }

    public ValueList getRowValue() {
        return rowValue;
    }

    public void setRowValue(ValueList v) {
        rowValue = v;
    }

    public ValueList getXValue() {
        return xValue;
    }

    public void setXValue(ValueList v) {
        xValue = v;
    }

    public ValueList getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(ValueList v) {
        groupValue = v;
    }

    public ValueList getYValue() {
        return yValue;
    }

    public void setYValue(ValueList v) {
        yValue = v;
    }

    public ValueList getY2Value() {
        return y2Value;
    }

    public void setY2Value(ValueList v) {
        y2Value = v;
    }

    public ValueList getSizeValue() {
        return sizeValue;
    }

    public void setSizeValue(ValueList v) {
        sizeValue = v;
    }

    public ValueList getDataTipValue() {
        return dataTipValue;
    }

    public void setDataTipValue(ValueList v) {
        dataTipValue = v;
    }
}
