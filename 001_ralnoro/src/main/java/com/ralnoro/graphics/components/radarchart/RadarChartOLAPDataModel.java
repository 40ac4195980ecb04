package com.ralnoro.graphics.components.radarchart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a radar chart: the OLAP data set it draws.
 */
public class RadarChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
