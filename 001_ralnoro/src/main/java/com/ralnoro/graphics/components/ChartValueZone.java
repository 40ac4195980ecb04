package com.ralnoro.graphics.components;

import java.awt.Shape;

/**
 * The area of one data element of a chart (a bar, a slice, ...) with its
 * values in each role.
 */
public class ChartValueZone extends DataZone {

    private ValueList columnValue;
    private ValueList rowValue;
    private ValueList categoryValue;
    private ValueList subgroupValue;
    private ValueList responseValue;
    private ValueList response2Value;
    private ValueList dataTipValue;

    public ChartValueZone(Shape shape) {
        super(shape);
    }

    public ValueList getColumnValue() {
        return columnValue;
    }

    public ValueList getRowValue() {
        return rowValue;
    }

    public ValueList getCategoryValue() {
        return categoryValue;
    }

    public void setCategoryValue(ValueList v) {
        categoryValue = v;
    }

    public ValueList getSubgroupValue() {
        return subgroupValue;
    }

    public ValueList getResponseValue() {
        return responseValue;
    }

    public void setResponseValue(ValueList v) {
        responseValue = v;
    }

    public ValueList getResponse2Value() {
        return response2Value;
    }

    public ValueList getDataTipValue() {
        return dataTipValue;
    }
}
