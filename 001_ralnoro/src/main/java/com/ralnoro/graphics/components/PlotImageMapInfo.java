package com.ralnoro.graphics.components;

/**
 * What the image map of a plot is made of: the areas of its points and the
 * variables of each role.
 */
public class PlotImageMapInfo {

    private PlotValueZone[] dataElementValueZones = new PlotValueZone[0];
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

    public VariableList getColumnVariableList() {
        return columnVariableList;
    }

    public VariableList getRowVariableList() {
        return rowVariableList;
    }

    public VariableList getXVariableList() {
        return xVariableList;
    }

    public VariableList getGroupVariableList() {
        return groupVariableList;
    }

    public VariableList getYVariableList() {
        return yVariableList;
    }

    public VariableList getY2VariableList() {
        return y2VariableList;
    }

    public VariableList getSizeVariableList() {
        return sizeVariableList;
    }

    public VariableList getDataTipVariableList() {
        return dataTipVariableList;
    }
}
