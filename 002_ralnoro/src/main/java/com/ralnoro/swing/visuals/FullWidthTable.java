package com.ralnoro.swing.visuals;

import com.ralnoro.swing.visuals.itemlistmanager.ItemListManagerTableView;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table whose last column stretches so the columns always fill the visible width,
 * without a row header; the lists of value editors and selectors use it.
 */
public class FullWidthTable extends ItemListManagerTableView
{
    public FullWidthTable()
    {
        this(new DefaultTableModel());
    }

    public FullWidthTable(TableModel model)
    {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        setRowHeaderVisible(false);
    }
}
