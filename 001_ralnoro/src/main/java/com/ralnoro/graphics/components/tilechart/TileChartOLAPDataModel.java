package com.ralnoro.graphics.components.tilechart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a tile chart: the OLAP data set it draws.
 */
public class TileChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
