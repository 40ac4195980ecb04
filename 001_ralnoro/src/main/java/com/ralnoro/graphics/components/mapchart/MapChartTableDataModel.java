package com.ralnoro.graphics.components.mapchart;

import javax.swing.table.TableModel;

/**
 * The data of a map chart: the table model it draws.
 */
public class MapChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
