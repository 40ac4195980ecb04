package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.swing.visuals.tableview.DefaultTableHeaderRenderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;

/**
 * A column header renderer without the header cell border, for the plain tables
 * of the value selectors.
 */
public class NoBorderTableHeaderRenderer extends DefaultTableHeaderRenderer
{
    public NoBorderTableHeaderRenderer()
    {
        super();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        return c;
    }
}
