/*
 * Collects what an image map of a plot is built from: the PlotValueZone of each point, and a
 * linked VariableList for each role (column, row, x, group, y, second y, size and data tip). Each
 * role list pairs with the ValueList of the same role on every PlotValueZone. The class only
 * stores the references its setters receive.
 */
package com.ralnoro.graphics.components;

/**
 * What the image map of a plot is made of: the areas of its points and the
 * variables of each role.
 */
public class PlotImageMapInfo {

    /**
     * Defaults to an empty array rather than null, so iterating a fresh object visits no zones.
     */
    private PlotValueZone[] dataElementValueZones = new PlotValueZone[0];
    /**
     * The role lists stay null until set, so callers must check for null before walking them.
     */
    private VariableList columnVariableList;
    private VariableList rowVariableList;
    private VariableList xVariableList;
    private VariableList groupVariableList;
    private VariableList yVariableList;
    private VariableList y2VariableList;
    private VariableList sizeVariableList;
    private VariableList dataTipVariableList;

    public PlotValueZone[] getDataElementValueZones() {
        return dataElementValueZones;
    }

    /**
     * Keeps the caller's array itself, so later edits to it show through the getter.
     */
    public void setDataElementValueZones(PlotValueZone[] zones) {
        dataElementValueZones = zones;
    }

    public VariableList getColumnVariableList() {
        return columnVariableList;
    }

    public void setColumnVariableList(VariableList v) {
        columnVariableList = v;
    }

    public VariableList getRowVariableList() {
        return rowVariableList;
    }

    public void setRowVariableList(VariableList v) {
        rowVariableList = v;
    }

    public VariableList getXVariableList() {
        return xVariableList;
    }

    public void setXVariableList(VariableList v) {
        xVariableList = v;
    }

    public VariableList getGroupVariableList() {
        return groupVariableList;
    }

    public void setGroupVariableList(VariableList v) {
        groupVariableList = v;
    }

    public VariableList getYVariableList() {
        return yVariableList;
    }

    public void setYVariableList(VariableList v) {
        yVariableList = v;
    }

    public VariableList getY2VariableList() {
        return y2VariableList;
    }

    public void setY2VariableList(VariableList v) {
        y2VariableList = v;
    }

    public VariableList getSizeVariableList() {
        return sizeVariableList;
    }

    public void setSizeVariableList(VariableList v) {
        sizeVariableList = v;
    }

    public VariableList getDataTipVariableList() {
        return dataTipVariableList;
    }

    public void setDataTipVariableList(VariableList v) {
        dataTipVariableList = v;
    }
}
