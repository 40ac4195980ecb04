package com.ralnoro.graphics.components.barchart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a bar chart: the OLAP data set it draws.
 */
public class BarChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
