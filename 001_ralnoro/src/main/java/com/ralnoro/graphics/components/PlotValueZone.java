package com.ralnoro.graphics.components;

import java.awt.Shape;

/**
 * The area of one point of a plot with its values in each role.
 */
public class PlotValueZone extends DataZone {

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

    public ValueList getRowValue() {
        return rowValue;
    }

    public ValueList getXValue() {
        return xValue;
    }

    public ValueList getGroupValue() {
        return groupValue;
    }

    public ValueList getYValue() {
        return yValue;
    }

    public ValueList getY2Value() {
        return y2Value;
    }

    public ValueList getSizeValue() {
        return sizeValue;
    }

    public ValueList getDataTipValue() {
        return dataTipValue;
    }
}
