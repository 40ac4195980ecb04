package com.ralnoro.swing.visuals.tableview.actions;

import com.ralnoro.commands.DynamicAttributeCommandInterface;

/**
 * Deletes the selected rows of the table (the table model must allow deleting rows).
 */
public class DeleteRowAction extends TableViewAction
{
    public DeleteRowAction()
    {
        super();
    }

    public DeleteRowAction(DynamicAttributeCommandInterface command)
    {
        super(command);
    }
}
