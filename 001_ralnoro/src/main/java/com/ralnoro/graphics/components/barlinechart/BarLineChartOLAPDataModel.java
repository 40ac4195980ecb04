package com.ralnoro.graphics.components.barlinechart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a bar line chart: the OLAP data set it draws.
 */
public class BarLineChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
