package com.ralnoro.graphics.components.lineplot;

import javax.swing.table.TableModel;

/**
 * The data of a line plot: the table model it draws.
 */
public class LinePlotTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
