package com.ralnoro.swing.adapters;

import com.ralnoro.swing.visuals.tableview.TableView;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

/**
 * The clipboard adapter of a {@link TableView}: Ctrl-C, Ctrl-X and Ctrl-V copy, cut
 * and paste tab-separated text, and pasting is offered only where it can work.
 */
public class TableViewClipboardAdapter extends JTableClipboardAdapter
{
    public TableViewClipboardAdapter(TableView table)
    {
        super(table);
    }

    /**
     * Whether a paste into the table can be done now: the clipboard holds text, the
     * table can be edited and some cells are selected.
     */
    public static boolean canPaste(TableView table)
    {
        if (table == null || !table.isEnabled()) {
            return false;
        }
        if (table.getEditController() != null && !table.getEditController().isEditEnabled()) {
            return false;
        }
        if (table.getSelectedRowCount() == 0 && table.getSelectedColumnCount() == 0) {
            return false;
        }
        try {
            Clipboard clipboard = getClipboard();
            return clipboard != null && clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor);
        }
        catch (IllegalStateException e) {
            // the clipboard is busy
            return false;
        }
    }

    public void pasteSelectedCells()
    {
        if (canPaste((TableView) getTable())) {
            if (getTable().isEditing()) { // an open edit would write over the pasted cell when it stops
                getTable().getCellEditor().cancelCellEditing();
            }
            super.pasteSelectedCells();
        }
    }
}
