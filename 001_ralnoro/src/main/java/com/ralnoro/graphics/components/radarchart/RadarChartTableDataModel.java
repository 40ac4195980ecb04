package com.ralnoro.graphics.components.radarchart;

import javax.swing.table.TableModel;

/**
 * The data of a radar chart: the table model it draws.
 */
public class RadarChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
