package com.ralnoro.graphics.components.scatterplot;

import javax.swing.table.TableModel;

/**
 * The data of a scatter plot: the table model it draws.
 */
public class ScatterPlotTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
