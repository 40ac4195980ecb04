package com.ralnoro.swing.visuals.tableview.actions;

import com.ralnoro.commands.DynamicAttributeCommandInterface;

/**
 * Moves a column of the table left or right.
 */
public class MoveColumnAction extends TableViewAction
{
    public MoveColumnAction()
    {
        super();
    }

    public MoveColumnAction(DynamicAttributeCommandInterface command)
    {
        super(command);
    }
}
