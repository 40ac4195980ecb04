package com.ralnoro.graphics.components.waterfallchart;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a waterfall chart: the OLAP data set it draws.
 */
public class WaterfallChartOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
