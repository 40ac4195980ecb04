package com.ralnoro.graphics.components.barlinechart;

import javax.swing.table.TableModel;

/**
 * The data of a bar line chart: the table model it draws.
 */
public class BarLineChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
