package com.ralnoro.swing.visuals.tableview.actions;

import com.ralnoro.actionprovider.SwingAction;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.swing.visuals.tableview.TableView;

/**
 * An action of a {@link TableView}'s popup menu or toolbar. The action provider
 * sets its attributes (the table, the row and the column clicked) and the action
 * passes them to its command.
 */
public class TableViewAction extends SwingAction
{
    public TableViewAction()
    {
        super();
    }

    public TableViewAction(DynamicAttributeCommandInterface command)
    {
        super(command);
    }

    /** The table the action works on, or <code>null</code>. */
    public TableView getTable()
    {
        Object table = getValue("table"); //$NON-NLS-1$
        return (table instanceof TableView) ? (TableView) table : null;
    }

    /** The view column the action was asked for, or -1. */
    public int getColumn()
    {
        Object column = getValue("column"); //$NON-NLS-1$
        return (column instanceof Integer) ? ((Integer) column).intValue() : -1;
    }

    /** The view row the action was asked for, or -1. */
    public int getRow()
    {
        Object row = getValue("row"); //$NON-NLS-1$
        return (row instanceof Integer) ? ((Integer) row).intValue() : -1;
    }
}
