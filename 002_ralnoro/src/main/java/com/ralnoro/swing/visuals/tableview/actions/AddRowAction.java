package com.ralnoro.swing.visuals.tableview.actions;

import com.ralnoro.commands.DynamicAttributeCommandInterface;

/**
 * Inserts a row into the table (the table model must allow inserting rows).
 */
public class AddRowAction extends TableViewAction
{
    public AddRowAction()
    {
        super();
    }

    public AddRowAction(DynamicAttributeCommandInterface command)
    {
        super(command);
    }
}
