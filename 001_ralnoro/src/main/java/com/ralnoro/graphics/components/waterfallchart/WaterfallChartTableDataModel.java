package com.ralnoro.graphics.components.waterfallchart;

import javax.swing.table.TableModel;

/**
 * The data of a waterfall chart: the table model it draws.
 */
public class WaterfallChartTableDataModel {

    private TableModel model;

    public TableModel getModel() {
        return model;
    }

    public void setModel(TableModel model) {
        this.model = model;
    }
}
