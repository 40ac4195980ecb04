package com.ralnoro.graphics.components.linechart;

import javax.swing.table.TableModel;

/**
 * The data of a line chart: the table model it draws.
 */
public class LineChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
