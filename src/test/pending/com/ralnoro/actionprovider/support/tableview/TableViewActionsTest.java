package com.ralnoro.actionprovider.support.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.SwingAction;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.commands.relational.ExportToExcelCommand;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.util.ActionUtils;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.table.MoveColumnInterface;

import java.awt.Point;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * Jobs S2 to S6 and S11 through the Swing table view: the table view support
 * gives the actions of the clicked area (S2); they hold, release, hide, show
 * and move columns and rows (S3), sort (S4), insert rows (S5), export (S6) and
 * open the selector dialogs (S11).
 */
public class TableViewActionsTest {

    /** Point in the column header over view column 0, in the row header over view row 0. */
    static final Point COLUMN_HEADER = new Point(5, -5);
    static final Point ROW_HEADER = new Point(-5, 5);

    /** A table model whose columns can be moved. */
    static class MovableModel extends DefaultTableModel implements MoveColumnInterface {
        MovableModel(Object[][] data, Object[] names) {
            super(data, names);
        }

        public boolean isColumnMoveAllowed(int from, int to) {
            return from >= 0 && to >= 0 && from < getColumnCount() && to < getColumnCount();
        }

        public void moveColumn(int from, int to) {
            for (int r = 0; r < getRowCount(); r++) {
                Object v = getValueAt(r, from);
                setValueAt(getValueAt(r, to), r, from);
                setValueAt(v, r, to);
            }
            Object[] names = new Object[getColumnCount()];
            for (int c = 0; c < names.length; c++) {
                names[c] = getColumnName(c);
            }
            Object n = names[from];
            names[from] = names[to];
            names[to] = n;
            setColumnIdentifiers(names);
        }
    }

    static MovableModel model() {
        return new MovableModel(new Object[][] {{"b", Integer.valueOf(2)}, {"c", Integer.valueOf(3)}, {"a", Integer.valueOf(1)}},
            new Object[] {"Name", "Count"});
    }

    static ActionList actionsAt(TableView table, Point p) {
        return table.getActionProvider().getActions(table.getActionSupportFilter(p));
    }

    static BaseAction find(ActionList list, String actionType) {
        if (list == null) {
            return null;
        }
        for (Iterator i = ActionUtils.iterator(list); i.hasNext();) {
            Object o = i.next();
            if (o instanceof BaseAction && actionType.equals(((BaseAction)o).getActionType())) {
                return (BaseAction)o;
            }
        }
        return null;
    }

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
        assertTrue(table.getActionProvider().getSupport(table.getActionSupportType()) instanceof SwingTableViewSupport);

        ActionList header = actionsAt(table, COLUMN_HEADER);
        assertNotNull(find(header, "HIDE_COLUMN_ACTION"));
        ActionList hold = subList(header, "Hold Column");
        assertNotNull(hold);
        assertNotNull(find(hold, "HOLD_COLUMN_RIGHT_ACTION"));
        assertNull(find(header, "RELEASE_ALL_COLUMNS_ACTION"), "nothing is held yet");
        assertEquals(Integer.valueOf(0), find(header, "HIDE_COLUMN_ACTION").getValue("column"));

        ActionList rows = actionsAt(table, ROW_HEADER);
        ActionList holdRow = subList(rows, "Hold Row");
        assertNotNull(holdRow, "the hold row list takes the label of its action");
        assertNotNull(find(holdRow, "HOLD_ROW_TOP_ACTION"));
        assertNull(find(rows, "HIDE_COLUMN_ACTION"));
    }

    @Test
    public void layoutActionsHoldReleaseHideShowAndMove() throws Exception {
        MovableModel model = model();
        TableView table = new TableView(model);

        find(actionsAt(table, COLUMN_HEADER), "HOLD_COLUMN_RIGHT_ACTION").performAction();
        assertTrue(table.getColumnHeader().isHeld(0));

        BaseAction release = find(actionsAt(table, COLUMN_HEADER), "RELEASE_COLUMN_ACTION");
        if (release == null) {
            release = find(actionsAt(table, COLUMN_HEADER), "RELEASE_SELECTED_COLUMN_ACTION");
        }
        assertEquals("Name", release.getValue("Name"), "the release item is named after the held column");
        release.performAction();
        assertFalse(table.getColumnHeader().isHeld(0));

        find(actionsAt(table, COLUMN_HEADER), "HIDE_COLUMN_ACTION").performAction();
        assertEquals(1, table.getHiddenColumns().size());
        BaseAction show = find(actionsAt(table, COLUMN_HEADER), "SHOW_COLUMN_ACTION");
        assertEquals("Name", show.getValue("Name"));
        show.performAction();
        assertTrue(table.getHiddenColumns().isEmpty());

        find(actionsAt(table, ROW_HEADER), "HOLD_ROW_TOP_ACTION").performAction();
        assertEquals(1, table.getRowHeader().getHeldIndices().size());

        ActionSupportFilter filter = table.getActionSupportFilter(COLUMN_HEADER);
        filter.setAttribute("moveColumnInterface", model);
        filter.setAttribute("moveColumn", Integer.valueOf(0));
        ActionList moves = table.getActionProvider().getActions(filter);
        assertNull(find(moves, "MOVE_COLUMN_LEFT_ACTION"), "the first column can't move left");
        find(moves, "MOVE_COLUMN_RIGHT_ACTION").performAction();
        assertEquals("Count", model.getColumnName(0));
    }

    @Test
    public void sortActionsSortASortableModel() {
        SortableTableModelAdapter sortable = new SortableTableModelAdapter(model());
        TableView table = new TableView(sortable);

        ActionList header = actionsAt(table, COLUMN_HEADER);
        find(header, "SORT_COLUMN_ASCENDING_ACTION").performAction();
        assertEquals("a", sortable.getValueAt(0, 0));
        find(actionsAt(table, COLUMN_HEADER), "SORT_COLUMN_DESCENDING_ACTION").performAction();
        assertEquals("c", sortable.getValueAt(0, 0));
    }

    @Test
    public void insertRowActionAddsARow() {
        MovableModel model = model();
        TableView table = new TableView(model);
        BaseAction insert = find(actionsAt(table, ROW_HEADER), "INSERT_ROW_ACTION");
        assertNotNull(insert);
        insert.performAction();
        assertEquals(4, model.getRowCount());
    }

    @Test
    public void exportWritesTheTableAsTabSeparatedText() {
        TableView table = new TableView(model());
        assertNotNull(find(actionsAt(table, COLUMN_HEADER), "EXPORT_TO_EXCEL_ACTION"));
        final StringWriter out = new StringWriter();
        new ExportToExcelCommand("export", SwingAction.class.getName()) {
            void write(TableView t, Writer w) {
                writeToStream(t, w);
            }
        }.write(table, out);
        String text = out.toString();
        assertTrue(text.indexOf("Name\tCount") >= 0, text);
        assertTrue(text.indexOf("b\t2") >= 0, text);
    }

    @Test
    public void selectorActionOpensItsDialogOnTheModel() {
        SortableTableModelAdapter sortable = new SortableTableModelAdapter(model());
        TableView table = new TableView(sortable);
        BaseAction sort = find(actionsAt(table, COLUMN_HEADER), "SORT_SELECTOR_ACTION");
        assertNotNull(sort);
        SelectorDialog dialog = (SelectorDialog)sort.getValue("selector");
        assertNotNull(dialog);
        BaseSwingSelectorPanel panel = (BaseSwingSelectorPanel)dialog.getPanel();
        assertSame(sort.getCommand(), panel.getCommand());
        assertSame(sortable, sort.getValue("model"));
        assertTrue(sort.getCommand() instanceof BaseSelectorCommand);
    }
}
