/*
 * Collects what an image map of a chart is built from: the zones of its data elements, the zones
 * of its annotations, and a linked VariableList for each role (column, row, category, subgroup,
 * response, second response and data tip). Each role list here pairs with the ValueList of the
 * same role on every ChartValueZone in the data element array. The class only stores the
 * references its setters receive.
 */
package com.ralnoro.graphics.components;

/**
 * What the image map of a chart is made of: the areas of its data elements and
 * annotations, and the variables of each role.
 */
public class ChartImageMapInfo {

    /**
     * Both zone arrays default to empty arrays rather than null, so a loop over the zones of a
     * fresh object runs zero times.
     */
    private ChartValueZone[] dataElementValueZones = new ChartValueZone[0];
    private DataZone[] annotationValueZones = new DataZone[0];
    /**
     * The role lists stay null until set, so callers must check for null before walking them.
     */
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

    /**
     * Stores the caller's array itself, so later changes to its elements show through the getter.
     */
    public void setDataElementValueZones(ChartValueZone[] zones) {
        dataElementValueZones = zones;
    }

    public DataZone[] getAnnotationValueZones() {
        return annotationValueZones;
    }

    public void setAnnotationValueZones(DataZone[] zones) {
        annotationValueZones = zones;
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

    public VariableList getCategoryVariableList() {
        return categoryVariableList;
    }

    public void setCategoryVariableList(VariableList v) {
        categoryVariableList = v;
    }

    public VariableList getSubgroupVariableList() {
        return subgroupVariableList;
    }

    public void setSubgroupVariableList(VariableList v) {
        subgroupVariableList = v;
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

    public void setResponse2VariableList(VariableList v) {
        response2VariableList = v;
    }

    public VariableList getDataTipVariableList() {
        return dataTipVariableList;
    }

    public void setDataTipVariableList(VariableList v) {
        dataTipVariableList = v;
    }
}
