package com.ralnoro.swing.visuals.tableview.actions;

import com.ralnoro.commands.DynamicAttributeCommandInterface;

/**
 * Sorts the table by a column, ascending or descending, or clears the sort.
 */
public class SortAction extends TableViewAction
{
    public SortAction()
    {
        super();
    }

    public SortAction(DynamicAttributeCommandInterface command)
    {
        super(command);
    }
}
