package com.ralnoro.commands.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.actionprovider.SwingAction;
import com.ralnoro.swing.visuals.tableview.TableView;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The header commands that no table view action offers (the other
 * layout commands run through the table view's actions in
 * TableViewActionsTest): a Swing action whose value names the table shows or
 * hides its column and row headers.
 */
public class TableCommandsTest {

    static final String SWING_ACTION = "com.ralnoro.actionprovider.SwingAction";

    @Test
    public void headerCommandsShowAndHideTheHeaders() {
        TableView table = new TableView(new DefaultTableModel(new Object[][] {{"b", Integer.valueOf(2)}}, new Object[] {"Name", "Count"}));
        // The starting visibility is read rather than assumed, so the checks hold whichever way a
        // new view shows its headers.
        boolean columns = table.isColumnHeaderVisible();
        boolean rows = table.isRowHeaderVisible();
        SwingAction columnHeader = new SwingAction(new ShowColumnHeaderCommand("Header", SWING_ACTION));
        // Each command reaches its table through the action's "table" value.
        columnHeader.putValue("table", table);
        SwingAction rowHeader = new SwingAction(new ShowRowHeaderCommand("Row header", SWING_ACTION));
        rowHeader.putValue("table", table);

        columnHeader.performAction();
        assertEquals(!columns, table.isColumnHeaderVisible());
        // Toggling the column header must leave the row header as it was.
        assertEquals(rows, table.isRowHeaderVisible());
        rowHeader.performAction();
        assertEquals(!rows, table.isRowHeaderVisible());
        // A second run restores the starting state, so each command toggles rather than only
        // shows.
        columnHeader.performAction();
        assertEquals(columns, table.isColumnHeaderVisible());
    }
}
