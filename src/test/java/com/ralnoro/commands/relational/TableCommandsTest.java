package com.ralnoro.commands.relational;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.SwingAction;
import com.ralnoro.swing.visuals.tableview.TableView;

import java.io.StringWriter;
import java.io.Writer;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * Jobs S3 (hold, release, hide and show columns, show the headers) and S6
 * (export to Excel as tab separated text), the table commands run by Swing
 * actions whose values name the table and the column.
 */
public class TableCommandsTest {

    static final String SWING_ACTION = "com.ralnoro.actionprovider.SwingAction";

    static TableView table() {
        return new TableView(new DefaultTableModel(new Object[][] {{"b", Integer.valueOf(2)}, {"a", Integer.valueOf(1)}},
            new Object[] {"Name", "Count"}));
    }

    @Test
    public void holdAndReleaseAColumnThroughActions() throws Exception {
        TableView table = table();
        ActionSupportFilter filter = table.getActionSupportFilter(new java.awt.Point(5, -5));
        HoldColumnCommand hold = new HoldColumnCommand("Hold", SWING_ACTION, 11);
        assertTrue(hold.isSupported(filter));

        SwingAction holdAction = new SwingAction(hold);
        holdAction.putValue("holdInterface", table.getColumnHeader());
        holdAction.putValue("column", Integer.valueOf(0));
        holdAction.performAction();
        assertTrue(table.getColumnHeader().isHeld(0));
        assertFalse(hold.isSupported(filter), "a held column can't be held again");

        SwingAction release = new SwingAction(new ReleaseAllColumnsCommand("Release", SWING_ACTION));
        release.putValue("holdInterface", table.getColumnHeader());
        release.performAction();
        assertTrue(table.getColumnHeader().getHeldIndices().isEmpty());
    }

    @Test
    public void hideShowAndHeaderVisibility() {
        TableView table = table();
        SwingAction hide = new SwingAction(new HideColumnCommand("Hide", SWING_ACTION));
        hide.putValue("table", table);
        hide.putValue("column", Integer.valueOf(1));
        hide.performAction();
        assertEquals(1, table.getColumnCount());
        assertEquals(1, table.getHiddenColumns().size());

        SwingAction showAll = new SwingAction(new ShowAllColumnsCommand("Show", SWING_ACTION));
        showAll.putValue("table", table);
        showAll.performAction();
        assertEquals(2, table.getColumnCount());

        boolean visible = table.isColumnHeaderVisible();
        SwingAction header = new SwingAction(new ShowColumnHeaderCommand("Header", SWING_ACTION));
        header.putValue("table", table);
        header.performAction();
        assertEquals(!visible, table.isColumnHeaderVisible());
    }

    @Test
    public void exportWritesTheTableAsTabSeparatedText() {
        TableView table = table();
        ActionSupportFilter filter = new ActionSupportFilter("SWING_TABLEVIEW_SUPPORT", "DATA_CELL_AREA", table);
        ExportToExcelCommand probe = new ExportToExcelCommand("Export", SWING_ACTION);
        assertTrue(probe.isSupported(filter));

        final StringWriter out = new StringWriter();
        new ExportToExcelCommand("Export", SWING_ACTION) {
            void write(TableView t, Writer w) {
                writeToStream(t, w);
            }
        }.write(table, out);
        String text = out.toString();
        assertTrue(text.indexOf("Name\tCount") >= 0, text);
        assertTrue(text.indexOf("b\t2") >= 0, text);
        assertTrue(text.indexOf("a\t1") >= 0, text);
    }
}
