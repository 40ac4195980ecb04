package com.ralnoro.graphics.components.scatterplot;

import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * The data of a scatter plot: the OLAP data set it draws.
 */
public class ScatterPlotOLAPDataModel {

    private OLAPDataSetInterface model;

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }
}
