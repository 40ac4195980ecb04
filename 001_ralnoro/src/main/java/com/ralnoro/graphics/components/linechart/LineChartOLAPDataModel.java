package com.ralnoro.graphics.components.linechart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a line chart: the OLAP data set it draws.
 */
public class LineChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
