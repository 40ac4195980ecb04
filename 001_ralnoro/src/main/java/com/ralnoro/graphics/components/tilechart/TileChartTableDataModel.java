package com.ralnoro.graphics.components.tilechart;

import javax.swing.table.TableModel;

/**
 * The data of a tile chart: the table model it draws.
 */
public class TileChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
