package com.ralnoro.swing.visuals.tableview;

import com.ralnoro.swing.visuals.BevelArrowIcon;
import com.ralnoro.table.SortableInterface;
import com.ralnoro.util.SortDirectionInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * The column header renderer of a {@link TableView}: a header cell that shows an
 * arrow on the columns the table model is sorted by (up for ascending, down for
 * descending).
 */
public class SortHeaderRenderer extends DefaultTableHeaderRenderer
{
    protected Icon ascendingIcon = new BevelArrowIcon(SwingConstants.NORTH);
    protected Icon descendingIcon = new BevelArrowIcon(SwingConstants.SOUTH);

    public SortHeaderRenderer()
    {
        super();
        setHorizontalTextPosition(SwingConstants.LEADING);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setIcon(null);
        if (table != null && column >= 0 && column < table.getColumnCount()) {
            int direction = getSortDirection(table.getModel(), table.convertColumnIndexToModel(column));
            if (direction == SortDirectionInterface.ASCENDING) {
                setIcon(ascendingIcon);
            }
            else if (direction == SortDirectionInterface.DESCENDING) {
                setIcon(descendingIcon);
            }
        }
        return c;
    }

    /**
     * Returns the direction the model is sorted by for the column, or -1 when the
     * column is not a sort column.
     */
    protected int getSortDirection(TableModel model, int modelColumn)
    {
        if (!(model instanceof SortableInterface) || modelColumn < 0 || modelColumn >= model.getColumnCount()) {
            return -1;
        }
        SortableInterface sortable = (SortableInterface) model;
        String[] columns = sortable.getSortedColumns();
        int[] directions = sortable.getSortedDirections();
        String name = model.getColumnName(modelColumn);
        if (columns == null || directions == null || name == null) {
            return -1;
        }
        for (int i = 0; i < columns.length && i < directions.length; i++) {
            if (name.equals(columns[i])) {
                return directions[i];
            }
        }
        return -1;
    }
}
