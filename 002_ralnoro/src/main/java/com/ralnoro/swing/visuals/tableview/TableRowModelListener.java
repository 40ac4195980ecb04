package com.ralnoro.swing.visuals.tableview;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;

/**
 * Listens to the changes of a {@link TableRowModel}.
 */
public interface TableRowModelListener extends EventListener
{
    /** A row was moved; the event gives its old and new view indexes (-1, -1 for a reset). */
    public void rowMoved(TableRowModelEvent e);

    /** The margin between rows changed. */
    public void rowMarginChanged(ChangeEvent e);

    /** The selected rows changed. */
    public void rowSelectionChanged(ListSelectionEvent e);
}
