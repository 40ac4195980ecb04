package com.ralnoro.graphics.components.mapchart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a map chart: the OLAP data set it draws.
 */
public class MapChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
