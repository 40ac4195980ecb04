package com.ralnoro.graphics.components.kpichart;

import javax.swing.table.TableModel;

/**
 * The data of a kpichart: the table model it draws.
 */
public class KPIChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
