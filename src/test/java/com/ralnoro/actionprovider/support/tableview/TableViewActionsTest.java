/*
 * Tests the Swing table view's action support by building a TableView over a small model, asking
 * its action provider for the actions at a point, finding them by action type and running them.
 * Each test then checks the model, the view or the clipboard. The helpers chain together:
 * actionsAt turns a point into the provider's action list, while findAll, find and subList search
 * that list and its nested lists. Modal dialogs are opened with invokeLater so the event thread
 * can block in them while the test thread polls Window.getWindows for up to ten seconds. The
 * dialogs' buttons are then clicked on the event thread.
 */
package com.ralnoro.actionprovider.support.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.commands.relational.ExportToExcelCommand;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.util.ActionUtils;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.dataselectors.dataitems.DataItemSelector;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.AdvancedCalculatedItemListSelector;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.AdvancedCalculatedItemSelector;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.SimpleCalculatedItemEditPanel;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.SimpleCalculatedItemSelector;
import com.ralnoro.swing.visuals.dataselectors.calculateditems.TableCalculatedItemList;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.tableview.actions.TableViewAction;
import com.ralnoro.table.MoveColumnInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Swing table view: the table view support gives the actions of the clicked
 * area; they hold, release, hide, show and move columns and rows, sort, insert a
 * row and paste, hand the table to the spreadsheet application and open the
 * selector dialogs, whose Calculated Columns adds a column computed from each row.
 */
public class TableViewActionsTest {

    /** Point in the column header over view column 0, in the row header over view row 0. */
    static final Point COLUMN_HEADER = new Point(5, -5);
    static final Point ROW_HEADER = new Point(-5, 5);
    /**
     * Lies inside the table body over view row 0 and view column 0, as long as that cell is more
     * than five pixels wide and tall; the two header points use negative coordinates to fall
     * outside the table's own origin.
     */
    static final Point CELL = new Point(5, 5);

    /** A table model whose columns can be moved. */
    static class MovableModel extends DefaultTableModel implements MoveColumnInterface {
        /**
         * The rows are held by DefaultTableModel, so every test that calls model() gets its own
         * independent data.
         */
        MovableModel(Object[][] data, Object[] names) {
            super(data, names);
        }

        /**
         * Accepts a move only when both indices fall within 0 to getColumnCount()-1, so a move
         * from column 0 to -1, the left of the first column, is refused here.
         */
        public boolean isColumnMoveAllowed(int from, int to) {
            return from >= 0 && to >= 0 && from < getColumnCount() && to < getColumnCount();
        }

        /**
         * Swaps the two columns rather than shifting the ones between them, which matches a move
         * only for adjacent columns: moveColumn(0, 1) on Name/Count turns the row b,2 into 2,b.
         */
        public void moveColumn(int from, int to) {
            for (int r = 0; r < getRowCount(); r++) {
                Object v = getValueAt(r, from);
                setValueAt(getValueAt(r, to), r, from);
                setValueAt(v, r, to);
            }
            // Every name is copied out first because setColumnIdentifiers replaces the whole
            // identifier list in one call.
            Object[] names = new Object[getColumnCount()];
            for (int c = 0; c < names.length; c++) {
                names[c] = getColumnName(c);
            }
            Object n = names[from];
            names[from] = names[to];
            names[to] = n;
            // DefaultTableModel fires a structure change here, so listening views rebuild their
            // columns under the swapped names.
            setColumnIdentifiers(names);
        }
    }

    /**
     * The rows are deliberately out of order (b, c, a with counts 2, 3, 5): an ascending sort puts
     * a first and a descending sort puts c first, so either change is visible in row 0.
     */
    static MovableModel model() {
        return new MovableModel(new Object[][] {{"b", Integer.valueOf(2)}, {"c", Integer.valueOf(3)}, {"a", Integer.valueOf(5)}},
            new Object[] {"Name", "Count"});
    }

    /**
     * The view maps the point to a filter naming the clicked area, and the provider answers with
     * the actions registered for that area.
     */
    static ActionList actionsAt(TableView table, Point p) {
        return table.getActionProvider().getActions(table.getActionSupportFilter(p));
    }

    /** The actions of a type, in the list and its sub-lists. */
    static List findAll(ActionList list, String actionType) {
        // ActionUtils.iterator also descends into nested lists; a null list gives an empty result,
        // so find returns null instead of throwing.
        List found = new ArrayList();
        if (list != null) {
            for (Iterator i = ActionUtils.iterator(list); i.hasNext();) {
                Object o = i.next();
                if (o instanceof BaseAction && actionType.equals(((BaseAction)o).getActionType())) {
                    found.add(o);
                }
            }
        }
        return found;
    }

    static BaseAction find(ActionList list, String actionType) {
        List found = findAll(list, actionType);
        // When several actions share a type, the first one met in iteration order wins.
        return found.isEmpty() ? null : (BaseAction)found.get(0);
    }

    /**
     * Matches only direct or nested ActionList entries by their Name value; unlike findAll, it
     * does not accept a null list.
     */
    static ActionList subList(ActionList list, String name) {
        for (Iterator i = ActionUtils.iterator(list); i.hasNext();) {
            Object o = i.next();
            if (o instanceof ActionList && name.equals(((ActionList)o).getValue("Name"))) {
                return (ActionList)o;
            }
        }
        return null;
    }

    @Test
    public void supportRegistersTheAreasAndGivesTheActionsOfTheClickedArea() {
        TableView table = new TableView(model());
        // The provider keeps its supports by type, and the table's own type must resolve to the
        // Swing table view support.
        assertTrue(table.getActionProvider().getSupport(table.getActionSupportType()) instanceof SwingTableViewSupport);

        ActionList header = actionsAt(table, COLUMN_HEADER);
        assertNotNull(find(header, "HIDE_COLUMN_ACTION"));
        ActionList hold = subList(header, "Hold Column");
        assertNotNull(hold);
        assertNotNull(find(hold, "HOLD_COLUMN_RIGHT_ACTION"));
        assertNotNull(find(header, "EXPORT_TO_EXCEL_ACTION"));
        assertNull(find(header, "RELEASE_ALL_COLUMNS_ACTION"), "nothing is held yet");
        // The paste action is offered but disabled, so find must return it: a null here would fail
        // with an exception rather than an assertion message.
        assertFalse(find(header, "PASTE_ACTION").isEnabled(), "nothing to paste into: no cell is selected");
        // The action carries the view index of the column under the click, which is 0 for the
        // column header point.
        assertEquals(Integer.valueOf(0), find(header, "HIDE_COLUMN_ACTION").getValue("column"));

        ActionList rows = actionsAt(table, ROW_HEADER);
        ActionList holdRow = subList(rows, "Hold Row");
        assertNotNull(holdRow, "the hold row list takes the label of its action");
        assertNotNull(find(holdRow, "HOLD_ROW_TOP_ACTION"));
        // Column actions are registered for the column header area only.
        assertNull(find(rows, "HIDE_COLUMN_ACTION"));
    }

    @Test
    public void columnSpecificActionIsOfferedOnItsColumnOnly() {
        TableView table = new TableView(model());
        TableViewAction note = new TableViewAction();
        note.setActionType("NOTE_ACTION");
        // The registration that follows limits this action to the column header area of the column
        // named Count, so it must appear over that column and nowhere else.
        note.putValue("Name", "Note");
        ((SwingTableViewSupport)table.getActionProvider().getSupport(table.getActionSupportType()))
            .setAction(note, Collections.singletonList(table), new Area("COLUMN_HEADER_AREA", Arrays.asList("Count")));

        // The column header point is over Name, view column 0.
        assertNull(find(actionsAt(table, COLUMN_HEADER), "NOTE_ACTION"));
        // Two pixels inside column 1's rectangle, with y at -5 placing the point in the header,
        // hits Count.
        int x = table.getCellRect(0, 1, true).x + 2;
        assertNotNull(find(actionsAt(table, new Point(x, -5)), "NOTE_ACTION"));
    }

    @Test
    public void layoutActionsHoldReleaseHideShowAndMove() throws Exception {
        MovableModel model = model();
        TableView table = new TableView(model);

        // Holding column 0 to the left is what later makes a release action available on it.
        find(actionsAt(table, COLUMN_HEADER), "HOLD_COLUMN_LEFT_ACTION").performAction();
        assertTrue(table.getColumnHeader().isHeld(0));
        BaseAction release = find(actionsAt(table, COLUMN_HEADER), "RELEASE_SELECTED_COLUMN_ACTION");
        assertEquals("Name", release.getValue("Name"), "the release item is named after the held column");
        release.performAction();
        assertFalse(table.getColumnHeader().isHeld(0));

        // After the hide, the header point lies over the remaining column, yet the show action it
        // offers is named after the hidden Name column.
        find(actionsAt(table, COLUMN_HEADER), "HIDE_COLUMN_ACTION").performAction();
        assertEquals(1, table.getHiddenColumns().size());
        BaseAction show = find(actionsAt(table, COLUMN_HEADER), "SHOW_COLUMN_ACTION");
        assertEquals("Name", show.getValue("Name"));
        show.performAction();
        assertTrue(table.getHiddenColumns().isEmpty());

        find(actionsAt(table, ROW_HEADER), "HOLD_ROW_TOP_ACTION").performAction();
        assertEquals(1, table.getRowHeader().getHeldIndices().size());

        // Name is back at view column 0, so moving left is refused, while moving right swaps it
        // with Count through MovableModel.moveColumn.
        ActionList moves = actionsAt(table, COLUMN_HEADER);
        assertNull(find(moves, "MOVE_COLUMN_LEFT_ACTION"), "the first column can't move left");
        find(moves, "MOVE_COLUMN_RIGHT_ACTION").performAction();
        assertEquals("Count", model.getColumnName(0));
    }

    @Test
    public void releaseMenuSeparatesTheClickedHeldColumnFromTheOthers() throws Exception {
        // A plain DefaultTableModel works here because only holding and releasing are exercised,
        // and no columns are moved.
        TableView table = new TableView(new DefaultTableModel(new Object[][] {{"x", "y", "z"}}, new Object[] {"A", "B", "C"}));
        table.getColumnHeader().hold(0);
        table.getColumnHeader().hold(1);

        // The click lands on held column A, giving a release item for A itself, one item for the
        // other held column B, and a release-all item.
        ActionList onHeld = actionsAt(table, COLUMN_HEADER);
        assertEquals(1, findAll(onHeld, "RELEASE_SELECTED_COLUMN_ACTION").size());
        List others = findAll(onHeld, "RELEASE_COLUMN_ACTION");
        assertEquals(1, others.size(), "one item for each other held column");
        assertEquals("B", ((BaseAction)others.get(0)).getValue("Name"));
        assertNotNull(find(onHeld, "RELEASE_ALL_COLUMNS_ACTION"));

        // Column C is not held, so a click on it lists both held columns as ordinary release items
        // and none as the selected one.
        int x = table.getCellRect(0, 2, true, true).x + 2;
        ActionList onFree = actionsAt(table, new Point(x, -5));
        assertTrue(findAll(onFree, "RELEASE_SELECTED_COLUMN_ACTION").isEmpty());
        assertEquals(2, findAll(onFree, "RELEASE_COLUMN_ACTION").size());
        find(onFree, "RELEASE_ALL_COLUMNS_ACTION").performAction();
        assertTrue(table.getColumnHeader().getHeldIndices().isEmpty());
    }

    @Test
    public void deletedRowsLeaveTheMovedRowsOnTheirValues() {
        // The model now has five rows in the order b, c, a, d, e.
        MovableModel model = model();
        model.addRow(new Object[] {"d", Integer.valueOf(7)});
        model.addRow(new Object[] {"e", Integer.valueOf(11)});
        TableView table = new TableView(model);
        // View row 2 (a) moves to the end, so the view shows b c d e a while the model order stays
        // b c a d e.
        table.moveRow(2, 4); // b c d e a
        table.setRowSelectionInterval(2, 3); // d e
        // Clearing the data vector directly removes model rows 1 and 2 without any event, and the
        // single deletion event that follows tells the view about both rows at once.
        model.getDataVector().subList(1, 3).clear(); // the model drops c and a at once
        model.fireTableRowsDeleted(1, 2);
        // Three rows remain, b, d and e, and the selection of d and e shifts up from view rows 2
        // and 3 to 1 and 2.
        assertEquals(3, table.getRowCount());
        assertEquals(Arrays.asList("b", "d", "e"),
            Arrays.asList(table.getValueAt(0, 0), table.getValueAt(1, 0), table.getValueAt(2, 0)));
        assertEquals("[1, 2]", Arrays.toString(table.getSelectedRows()), "d and e stay selected");
    }

    @Test
    public void sortActionsSortASortableModel() {
        // The adapter reorders the rows it reports, so the assertions read through it to see the
        // sorted order.
        SortableTableModelAdapter sortable = new SortableTableModelAdapter(model());
        TableView table = new TableView(sortable);

        find(actionsAt(table, COLUMN_HEADER), "SORT_COLUMN_ASCENDING_ACTION").performAction();
        assertEquals("a", sortable.getValueAt(0, 0));
        find(actionsAt(table, COLUMN_HEADER), "SORT_COLUMN_DESCENDING_ACTION").performAction();
        assertEquals("c", sortable.getValueAt(0, 0));
    }

    @Test
    public void editActionsCopyCutClearTheSortAndEditRows() throws Exception {
        SortableTableModelAdapter sortable = new SortableTableModelAdapter(model());
        TableView table = new TableView(sortable);
        find(actionsAt(table, COLUMN_HEADER), "SORT_COLUMN_ASCENDING_ACTION").performAction();
        find(actionsAt(table, COLUMN_HEADER), "CLEAR_SORT_ACTION").performAction();
        // After the sort is cleared, row 0 is b again, as in model().
        assertEquals("b", sortable.getValueAt(0, 0), "back in the model's order");

        // With the sort cleared, view row 1 is c,3, which is copied as one tab-separated line
        // ending in a newline.
        table.setRowSelectionInterval(1, 1);
        find(actionsAt(table, CELL), "COPY_ACTION").performAction();
        assertEquals("c\t3\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        find(actionsAt(table, CELL), "CUT_ACTION").performAction();
        // Cutting empties the copied cells, so row 1's name becomes null.
        assertNull(sortable.getValueAt(1, 0));

        // The row header point offers row insertion; the new row stays uncommitted until a commit
        // or cancel action.
        find(actionsAt(table, ROW_HEADER), "ADD_ROW_ACTION").performAction();
        assertEquals(4, table.getRowCount());
        assertNull(find(actionsAt(table, ROW_HEADER), "ADD_ROW_ACTION"), "one uncommitted row at a time");
        find(actionsAt(table, ROW_HEADER), "CANCEL_ROW_INSERT_ACTION").performAction();
        assertEquals(3, table.getRowCount());
        find(actionsAt(table, ROW_HEADER), "ADD_ROW_ACTION").performAction();
        find(actionsAt(table, ROW_HEADER), "COMMIT_INSERTED_ROW_ACTION").performAction();
        // The commit reaches the wrapped model, which grows from three rows to four.
        assertEquals(4, sortable.getModel().getRowCount());

        table.setRowSelectionInterval(0, 0);
        // Rows are now b, the cut row, a and the committed row; deleting view row 0 removes b, so
        // a moves to index 1.
        find(actionsAt(table, ROW_HEADER), "DELETE_ROW_ACTION").performAction();
        assertEquals(3, sortable.getRowCount());
        assertEquals("a", sortable.getValueAt(1, 0), "the selected first row is gone");
    }

    @Test
    public void cancelRowInsertLeavesTheNextRowAsItWas() {
        SortableTableModelAdapter sortable = new SortableTableModelAdapter(model());
        TableView table = new TableView(sortable);
        table.setRowSelectionInterval(0, 0);
        // Puts row 0 (b, 2) on the clipboard so the inserted row can be pasted into.
        table.getClipboardAdapter().copySelectedCells();

        // The insert happens at the clicked row, view row 0, pushing b down to row 1.
        find(actionsAt(table, ROW_HEADER), "INSERT_ROW_ACTION").performAction();
        assertEquals(4, table.getRowCount());
        // Replacing the text null with nothing lets the check pass whether the empty cell holds
        // null or an empty string.
        assertEquals("", String.valueOf(sortable.getValueAt(0, 0)).replace("null", ""), "an empty row at the clicked row");
        assertTrue(table.isEditing(), "the inserted row's first cell is being edited");

        BaseAction paste = find(actionsAt(table, ROW_HEADER), "PASTE_ACTION");
        assertTrue(paste.isEnabled(), "the clipboard holds text and the new row is selected");
        // Both cells of the new row take b and 2, while the original b row below it stays as it
        // was.
        paste.performAction();
        assertEquals("b", sortable.getValueAt(0, 0));
        assertEquals("2", String.valueOf(sortable.getValueAt(0, 1)));
        assertEquals("b", sortable.getValueAt(1, 0));

        // After the cancel, the original b row is row 0 again while the editor opened on the
        // inserted row may still be active.
        find(actionsAt(table, ROW_HEADER), "CANCEL_ROW_INSERT_ACTION").performAction();
        assertEquals(3, table.getRowCount());
        // Editing another cell ends any edit still open, and row 0 must keep b rather than receive
        // what that editor held.
        table.editCellAt(1, 1); // the user's next click
        assertEquals("b", sortable.getValueAt(0, 0));

        // committed instead, the pasted row keeps its first cell after the next click
        table.setRowSelectionInterval(0, 0);
        // The same insert and paste are repeated, this time committed, so the table ends up with
        // four rows.
        find(actionsAt(table, ROW_HEADER), "INSERT_ROW_ACTION").performAction();
        find(actionsAt(table, ROW_HEADER), "PASTE_ACTION").performAction();
        find(actionsAt(table, ROW_HEADER), "COMMIT_INSERTED_ROW_ACTION").performAction();
        table.editCellAt(1, 1);
        assertEquals(4, table.getRowCount());
        assertEquals("b", sortable.getValueAt(0, 0));
    }

    @Test
    public void exportHandsTheTableToTheSpreadsheetApplication(@TempDir File dir) throws Exception {
        // the "spreadsheet application" copies the file it is given (its last argument)
        File app = new File(dir, "spreadsheet.sh");
        // The script's loop leaves last holding the final argument, then copies that file to
        // received.xls, which the test reads afterwards.
        File received = new File(dir, "received.xls");
        Files.write(app.toPath(), ("#!/bin/sh\nfor f; do last=\"$f\"; done\ncp \"$last\" " + received.getAbsolutePath() + "\n")
            .getBytes(StandardCharsets.US_ASCII));
        // The script needs the execute bit because the export command runs it as a program.
        assertTrue(app.setExecutable(true));

        TableView table = new TableView(model());
        BaseAction export = find(actionsAt(table, COLUMN_HEADER), "EXPORT_TO_EXCEL_ACTION");
        assertTrue(export.isEnabled());
        ((ExportToExcelCommand)export.getCommand()).setExcelPath(app.getAbsolutePath());
        // The command is pointed at the script, so exporting runs it with the exported file.
        export.performAction();

        // The script runs as a separate process, so the test polls for up to ten seconds until the
        // copied file has content.
        long end = System.currentTimeMillis() + 10000;
        while (received.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The file is read as UTF-16LE: it must begin with a byte order mark and the tab-separated
        // header, and the c row follows the header, so its index is above 0.
        String text = new String(Files.readAllBytes(received.toPath()), "UTF-16LE");
        assertTrue(text.startsWith("\uFEFFName\tCount"), text);
        assertTrue(text.indexOf("c\t3") > 0, text);
    }

    @Test
    public void failedExportShowsItsError() throws Exception {
        // The command gets a path that does not exist, so running it fails and shows its error.
        TableView table = new TableView(model());
        final BaseAction export = find(actionsAt(table, COLUMN_HEADER), "EXPORT_TO_EXCEL_ACTION");
        ((ExportToExcelCommand)export.getCommand()).setExcelPath("/no/such/spreadsheet");
        // The error dialog is modal and would block the calling thread, so the action runs later
        // on the event thread while this thread watches for the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                export.performAction(); // the error message is modal
            }
        });
        JDialog error = null;
        // Polls every 50 ms for up to ten seconds for a showing dialog whose title begins with
        // Export.
        for (long end = System.currentTimeMillis() + 10000; error == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getTitle().startsWith("Export")) {
                    error = (JDialog)w;
                }
            }
        }
        assertNotNull(error, "an error message is shown");
        // Disposing the dialog ends its modal loop, so the event thread is not left blocked for
        // later tests.
        error.dispose();
    }

    @Test
    public void dataItemsHideTheColumnsTakenOutOfTheView() {
        TableView table = new TableView(model());
        BaseAction items = find(actionsAt(table, COLUMN_HEADER), "DATAITEM_SELECTOR_ACTION");
        // The action carries its selector dialog and the model under the keys selector and model,
        // and the panel needs that model before its selection can be applied.
        DataItemSelector selector = (DataItemSelector)((SelectorDialog)items.getValue("selector")).getPanel();
        selector.setSelectorModel(items.getValue("model"));
        selector.setSelectedDataItems(Arrays.asList("Count"));
        selector.onApply();
        // Keeping only Count hides model column 0, so Count becomes view column 0.
        assertEquals(Arrays.asList(Integer.valueOf(0)), table.getHiddenColumns());
        assertEquals("Count", table.getColumnName(0));
    }

    @Test
    public void selectorActionsOpenTheirDialogsOnTheModel() throws Exception {
        SortableTableModelAdapter sortable = new SortableTableModelAdapter(model());
        TableView sorted = new TableView(sortable);
        BaseAction sort = find(actionsAt(sorted, COLUMN_HEADER), "SORT_SELECTOR_ACTION");
        SelectorDialog dialog = (SelectorDialog)sort.getValue("selector");
        // The dialog's panel and the action share one command object, and the model value is the
        // sortable adapter itself.
        assertSame(sort.getCommand(), ((BaseSwingSelectorPanel)dialog.getPanel()).getCommand());
        assertSame(sortable, sort.getValue("model"));

        MovableModel model = model();
        TableView table = new TableView(new SortableTableModelAdapter(model));
        final BaseAction percent = find(actionsAt(table, COLUMN_HEADER), "PERCENT_CALCULATIONS_SELECTOR_ACTION");
        final BaseSelectorCommand command = (BaseSelectorCommand)percent.getCommand();
        final SelectorDialog percentDialog = (SelectorDialog)percent.getValue("selector");
        // The percent dialog is modal, so it is shown later on the event thread while this thread
        // polls until it is showing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                percent.performAction(); // shows the modal dialog
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!percentDialog.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(percentDialog.isShowing());
        assertEquals(percentDialog.getPreferredSize(), percentDialog.getSize(), "packed once the model is set");
        // The clicks run on the event thread and invokeAndWait returns only after OK has applied
        // and closed the dialog.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                named(percentDialog.getContentPane(), "Count").doClick();
                percentDialog.getRootPane().getDefaultButton().doClick(); // OK: apply and commit
            }
        });
        assertFalse(percentDialog.isVisible());
        // A third column is added: the counts total 2 + 3 + 5 = 10, so row 0 gets 2/10 = 20% and
        // row 2 gets 5/10 = 50%.
        assertEquals("Count (% of total)", model.getColumnName(2));
        assertEquals(20.0, ((Number)model.getValueAt(0, 2)).doubleValue(), 1e-9);
        assertEquals(50.0, ((Number)model.getValueAt(2, 2)).doubleValue(), 1e-9);
        assertTrue(command.isContentsChanged());
        assertEquals(BaseSelectorCommand.SHOW, command.getMode());
    }

    /**
     * Polls every 20 ms for up to ten seconds for a showing selector dialog whose panel is of the
     * given class, and returns null if none appears in time.
     */
    static SelectorDialog showing(Class panelClass) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof SelectorDialog && w.isShowing() && panelClass.isInstance(((SelectorDialog)w).getPanel())) {
                    return (SelectorDialog)w;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void calculatedColumnsAddsAColumnComputedFromEachRow() throws Exception {
        // Margins worked from these rows: East 1200 - 700 = 500 and West 450 - 500 = -50.
        final DefaultTableModel model = new DefaultTableModel(new Object[][] {{"East", 1200.0, 700.0}, {"West", 450.0, 500.0}},
            new Object[] {"Region", "Sales", "Cost"});
        TableView table = new TableView(new SortableTableModelAdapter(model)); // as the README's table
        final BaseAction calculated = find(actionsAt(table, COLUMN_HEADER), "SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION");
        SwingUtilities.invokeLater(() -> calculated.performAction());
        final SelectorDialog selector = showing(SimpleCalculatedItemSelector.class);
        // The Add button is found by its text, since component also matches a button's label.
        final AbstractButton add = (AbstractButton)component(selector.getContentPane(), AbstractButton.class, "Add...");
        assertTrue(add.isEnabled());
        // The edit dialog is modal, so the click runs later on the event thread and showing then
        // waits for that dialog.
        SwingUtilities.invokeLater(() -> add.doClick()); // opens the modal edit dialog
        final SelectorDialog edit = showing(SimpleCalculatedItemEditPanel.class);
        final JTextField name = (JTextField)component(edit.getContentPane(), JTextField.class, "Name");
        // The name Cost repeats an existing column, which is what makes the first OK refused.
        SwingUtilities.invokeAndWait(() -> {
            name.setText("Cost");
            ((JTextArea)component(edit.getContentPane(), JTextArea.class, null)).setText("Sales - Cost");
            ((JTextField)component(edit.getContentPane(), JTextField.class, "Format")).setText("DOLLAR12.2");
        });
        // OK runs later because the refusal message that it raises is modal.
        SwingUtilities.invokeLater(() -> edit.getRootPane().getDefaultButton().doClick()); // the modal message
        JDialog refused = null;
        for (long end = System.currentTimeMillis() + 10000; refused == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window w : Window.getWindows()) {
                // The refusal is recognised as any showing dialog that contains a JOptionPane.
                if (w instanceof JDialog && w.isShowing() && component(((JDialog)w).getContentPane(), JOptionPane.class, null) != null) {
                    refused = (JDialog)w;
                }
            }
        }
        assertNotNull(refused, "the table has a Cost column already");
        SwingUtilities.invokeAndWait(refused::dispose);
        // The refused item added no column, so the model still has three.
        assertEquals(3, model.getColumnCount());
        SwingUtilities.invokeAndWait(() -> {
            name.setText("Margin");
            edit.getRootPane().getDefaultButton().doClick();
        });
        // The selector's OK applies the accepted Margin item to the model as column 3.
        SwingUtilities.invokeAndWait(() -> selector.getRootPane().getDefaultButton().doClick());
        assertEquals("Margin", model.getColumnName(3));
        assertEquals(500.0, ((Number)model.getValueAt(0, 3)).doubleValue(), 1e-9);
        assertEquals(-50.0, ((Number)model.getValueAt(1, 3)).doubleValue(), 1e-9);
        // The DOLLAR12.2 format renders 500 as $500.00 and -50 as -$50.00.
        assertEquals("$500.00", ((JLabel)table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3)).getText());
        assertEquals("-$50.00", ((JLabel)table.prepareRenderer(table.getCellRenderer(1, 3), 1, 3)).getText());

        // the advanced selector edits a copy of the selected item, which keeps the item's column
        AdvancedCalculatedItemListSelector list = new AdvancedCalculatedItemListSelector();
        // This selector runs without a dialog, working straight on the same model, which already
        // holds Margin as column 3.
        list.setModel(new TableCalculatedItemList(model));
        AdvancedCalculatedItemSelector item = (AdvancedCalculatedItemSelector)component(list, AdvancedCalculatedItemSelector.class, null);
        JTextField itemName = (JTextField)component(item, JTextField.class, null);
        itemName.setText("Share");
        // Text typed into a field reaches the item only after commitChangesToField.
        item.commitChangesToField(itemName);
        item.getExpressionBuilderPanel().setExpressionText("Sales - Cost");
        item.commitChangesToField(item.getExpressionBuilderPanel());
        AbstractButton addItem = named(list, "buttonAddItem");
        // Adding Share gives it column 4, after Region, Sales, Cost and Margin.
        addItem.doClick();
        ((JList)component(list, JList.class, "listControl")).setSelectedIndex(0);
        // The new expression is applied to the selected item and then pushed through Update.
        item.getExpressionBuilderPanel().setExpressionText("(Sales - Cost) / Sales * 100");
        item.commitChangesToField(item.getExpressionBuilderPanel());
        AbstractButton update = named(list, "buttonUpdateItem");
        assertTrue(update.isEnabled());
        update.doClick();
        // Column 4 takes the updated values: (1200 - 700) / 1200 * 100 = 41.667 and (450 - 500) /
        // 450 * 100 = -11.111.
        assertEquals(41.667, ((Number)model.getValueAt(0, 4)).doubleValue(), 1e-3);
        assertEquals(-11.111, ((Number)model.getValueAt(1, 4)).doubleValue(), 1e-3);
        addItem.doClick(); // the copy, under the name its column has
        // The count stays at five, so adding an item under a name that a column already has
        // creates no column.
        assertEquals(5, model.getColumnCount());
    }

    /**
     * Searches depth first and returns the first component of the type whose name matches, whose
     * button text matches, or any one of the type when name is null.
     */
    static Component component(Container c, Class type, String name) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (name == null || name.equals(k.getName())
                || (k instanceof AbstractButton && name.equals(((AbstractButton)k).getText())))) {
                return k;
            }
            if (k instanceof Container) {
                Component found = component((Container)k, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches buttons by component name only, not by their text, in the same depth-first order as
     * component.
     */
    static AbstractButton named(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && name.equals(k.getName())) {
                return (AbstractButton)k;
            }
            if (k instanceof Container) {
                AbstractButton b = named((Container)k, name);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
