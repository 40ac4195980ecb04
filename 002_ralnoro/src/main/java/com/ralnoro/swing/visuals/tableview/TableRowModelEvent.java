package com.ralnoro.swing.visuals.tableview;

import java.util.EventObject;

/**
 * Tells that a row of a {@link TableRowModel} moved from one view index to another.
 */
public class TableRowModelEvent extends EventObject
{
    protected int fromIndex;
    protected int toIndex;

    public TableRowModelEvent(TableRowModel source, int from, int to)
    {
        super(source);
        this.fromIndex = from;
        this.toIndex = to;
    }

    public int getFromIndex()
    {
        return fromIndex;
    }

    public int getToIndex()
    {
        return toIndex;
    }
}
