package com.ralnoro.graphics.components.areabarchart;

import javax.swing.table.TableModel;

/**
 * The data of a area bar chart: the table model it draws.
 */
public class AreaBarChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
