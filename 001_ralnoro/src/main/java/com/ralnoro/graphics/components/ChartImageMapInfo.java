package com.ralnoro.graphics.components;

/**
 * What the image map of a chart is made of: the areas of its data elements and
 * annotations, and the variables of each role.
 */
public class ChartImageMapInfo {

    private ChartValueZone[] dataElementValueZones = new ChartValueZone[0];
    private DataZone[] annotationValueZones = new DataZone[0];
    private VariableList columnVariableList;
    private VariableList rowVariableList;
    private VariableList categoryVariableList;
    private VariableList subgroupVariableList;
    private VariableList responseVariableList;
    private VariableList response2VariableList;
    private VariableList dataTipVariableList;

    public ChartValueZone[] getDataElementValueZones() {
        return dataElementValueZones;
    }

    public void setDataElementValueZones(ChartValueZone[] zones) {
        dataElementValueZones = zones;
    }

    public DataZone[] getAnnotationValueZones() {
        return annotationValueZones;
    }

    public VariableList getColumnVariableList() {
        return columnVariableList;
    }

    public VariableList getRowVariableList() {
        return rowVariableList;
    }

    public VariableList getCategoryVariableList() {
        return categoryVariableList;
    }

    public void setCategoryVariableList(VariableList v) {
        categoryVariableList = v;
    }

    public VariableList getSubgroupVariableList() {
        return subgroupVariableList;
    }

    public VariableList getResponseVariableList() {
        return responseVariableList;
    }

    public void setResponseVariableList(VariableList v) {
        responseVariableList = v;
    }

    public VariableList getResponse2VariableList() {
        return response2VariableList;
    }

    public VariableList getDataTipVariableList() {
        return dataTipVariableList;
    }
}
