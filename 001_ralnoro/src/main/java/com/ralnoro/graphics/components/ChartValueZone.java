/*
 * Extends DataZone with the formatted values of one chart data element, one ValueList per role
 * (column, row, category, subgroup, response, second response and data tip). The constructor sets
 * only the shape, and each role value starts null until its setter runs.
 */
package com.ralnoro.graphics.components;

import java.awt.Shape;

/**
 * The area of one data element of a chart (a bar, a slice, ...) with its
 * values in each role.
 */
public class ChartValueZone extends DataZone {

    /**
     * Each ValueList heads a chain ordered like the VariableList of the same role in
     * ChartImageMapInfo.
     */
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

    public void setColumnValue(ValueList v) {
        columnValue = v;
    }

    public ValueList getRowValue() {
        return rowValue;
    }

    public void setRowValue(ValueList v) {
        rowValue = v;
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

    public void setSubgroupValue(ValueList v) {
        subgroupValue = v;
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

    public void setResponse2Value(ValueList v) {
        response2Value = v;
    }

    public ValueList getDataTipValue() {
        return dataTipValue;
    }

    public void setDataTipValue(ValueList v) {
        dataTipValue = v;
    }
}
