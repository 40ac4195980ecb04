package com.ralnoro.graphics.components.riskmapplot;

import javax.swing.table.TableModel;

/**
 * The data of a risk map plot: the table model it draws.
 */
public class RiskMapPlotTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
