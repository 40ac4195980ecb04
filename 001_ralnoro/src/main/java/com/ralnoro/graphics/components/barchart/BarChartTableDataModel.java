package com.ralnoro.graphics.components.barchart;

import javax.swing.table.TableModel;

/**
 * The data of a bar chart: the table model it draws.
 */
public class BarChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
