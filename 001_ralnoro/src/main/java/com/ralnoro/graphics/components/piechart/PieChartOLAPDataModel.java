package com.ralnoro.graphics.components.piechart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a pie chart: the OLAP data set it draws.
 */
public class PieChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
