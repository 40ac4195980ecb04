package com.ralnoro.graphics.components.piechart;

import javax.swing.table.TableModel;

/**
 * The data of a pie chart: the table model it draws.
 */
public class PieChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
