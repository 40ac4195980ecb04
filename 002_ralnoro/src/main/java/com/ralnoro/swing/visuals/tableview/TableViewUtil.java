package com.ralnoro.swing.visuals.tableview;

import javax.swing.table.TableModel;

/**
 * Helpers for table views.
 */
public class TableViewUtil
{
    private TableViewUtil()
    {
    }

    /**
     * Returns the name of a model column, or <code>null</code> when the model or the
     * index is not valid.
     */
    public static String getColumnName(TableModel model, int modelColumn)
    {
        if (model == null || modelColumn < 0 || modelColumn >= model.getColumnCount()) {
            return null;
        }
        return model.getColumnName(modelColumn);
    }

    public static String getColumnName(TableModel model, Integer modelColumn)
    {
        return (modelColumn == null) ? null : getColumnName(model, modelColumn.intValue());
    }
}
