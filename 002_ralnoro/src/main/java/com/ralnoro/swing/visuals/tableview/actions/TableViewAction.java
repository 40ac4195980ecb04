package com.ralnoro.swing.visuals.tableview.actions;

import com.ralnoro.actionprovider.SwingAction;
import com.ralnoro.commands.DynamicAttributeCommandInterface;
import com.ralnoro.swing.visuals.tableview.TableView;

/**
 * An action of a {@link TableView}'s popup menu or toolbar. The action provider
 * sets its attributes (the table, the row and the column clicked) as values
 * ("table", "row", "column"), and the action passes them to its command.
 * It declares no getters for them: BaseEntity would take such getters for
 * read-only properties and refuse the values.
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
}
