package com.ralnoro.swing.visuals.tableview.actions;

import com.ralnoro.commands.DynamicAttributeCommandInterface;

/**
 * Opens a selector dialog (sort, filter, data items, totals, calculated items) for the table's model.
 */
public class SelectorAction extends TableViewAction
{
    public SelectorAction()
    {
        super();
    }

    public SelectorAction(DynamicAttributeCommandInterface command)
    {
        super(command);
    }
}
