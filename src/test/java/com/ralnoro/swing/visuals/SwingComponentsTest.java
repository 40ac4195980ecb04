/*
 * Builds small Swing models and components in memory and checks their behaviour through public
 * calls, without making any window visible. The tree table test reads rows after each expand, sort
 * or display change, calling rebuildMaps between an expand and a row count. The table view tests
 * hold, hide and select cells, and one places a table in a packed frame to compare the scroll
 * positions of header and body. The adapter test edits a map through a table adapter and refreshes
 * a list adapter. The check box test compares thread sets to count the timer that expanding the
 * tree starts.
 */
package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.swing.models.MapToComboBoxModelAdapter;
import com.ralnoro.swing.models.MapToListModelAdapter;
import com.ralnoro.swing.models.MapToTableModelAdapter;
import com.ralnoro.swing.models.TransformingComboBoxModel;
import com.ralnoro.swing.visuals.tableview.CellSelectionModel;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.treetable.TreeTable;
import com.ralnoro.swing.visuals.treetable.TreeTableModel;
import com.ralnoro.swing.visuals.treetable.TreeTableRow;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The check box tree and three-state check boxes, the table view parts (held and hidden
 * columns), the map and transforming model adapters and the tree table (expand, sort,
 * flat display, painting).
 */
public class SwingComponentsTest {

    /**
     * The root All (6.0) has children East (4.0), which holds Boston (4.0), and West (2.0). The
     * Sales column is the one the sorts use.
     */
    static TreeTable treeTable() {
        TreeTableRow root = new TreeTableRow(new Object[] { "All", 6.0 });
        TreeTableRow east = new TreeTableRow(new Object[] { "East", 4.0 });
        TreeTableRow west = new TreeTableRow(new Object[] { "West", 2.0 });
        east.add(new TreeTableRow(new Object[] { "Boston", 4.0 }));
        root.add(east);
        root.add(west);
        return new TreeTable(root, new String[] { "Region", "Sales" });
    }

    @Test
    public void treeTableExpandsSortsAndFlattens() {
        TreeTable table = treeTable();
        // Only the root row is visible until it is expanded.
        assertEquals(1, table.getRowCount());
        TreeTableModel model = (TreeTableModel) table.getModel();
        table.expandPath(new TreePath(model.getRowAt(0).getPath()));
        // The row maps are rebuilt after expanding, so the count and values show the three rows
        // All, East and West.
        model.rebuildMaps();
        assertEquals(3, table.getRowCount());
        assertEquals("East", table.getValueAt(1, 0));

        // Sorting on Sales with true puts West (2.0) before East (4.0), an ascending order among
        // siblings.
        table.addSortField(1, true);
        table.sort();
        assertEquals("West", table.getValueAt(1, 0));
        // Row 1 of the underlying tree is West as well.
        assertEquals("West", model.getTree().getPathForRow(1).getLastPathComponent().toString(), "the tree column follows");

        // Expanding to depth 2 also reveals Boston, giving four rows.
        table.expandToDepth(2, false);
        model.rebuildMaps();
        assertEquals(4, table.getRowCount());

        // In flat display, with the old sort fields cleared and Sales sorted descending, the
        // values run 6.0, 4.0, 4.0, 2.0, so All comes first.
        table.setDisplayedAsTree(false);
        table.clearSortFields();
        table.addSortField(1, false);
        table.sort();
        assertEquals(6.0, table.getValueAt(0, 1));

        // A size is set before painting. This part passes if painting with a tree zone enabled
        // throws nothing.
        table.setSize(300, 120);
        table.addTreeZone(1);
        table.setZonesEnabled(true);
        table.paint(new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void tableViewHoldsAndHidesColumns() {
        TableView view = new TableView();
        view.setModel(new DefaultTableModel(new Object[][] { { 1, 2, 3 } }, new Object[] { "A", "B", "C" }));
        // A held column is listed by getHeldIndices until it is released.
        view.getColumnHeader().hold(0);
        assertTrue(view.getColumnHeader().isHeld(0));
        assertEquals(Arrays.asList(0), view.getColumnHeader().getHeldIndices());
        view.getColumnHeader().release(0);
        assertFalse(view.getColumnHeader().isHeld(0));

        // Hiding B shifts C into index 1, and showAllColumns brings the count back to three.
        view.hideColumn(1);
        assertEquals(2, view.getColumnCount());
        assertEquals("C", view.getColumnName(1));
        view.showAllColumns();
        assertEquals(3, view.getColumnCount());
    }

    @Test
    public void tableViewSelectsTheCellsOfTheColumnHeadersCellSelectionModel() {
        TableView view = new TableView(new DefaultTableModel(new Object[][] { { 1, 2 }, { 3, 4 } }, new Object[] { "A", "B" }));
        // A cell selection model replaces the column selection model.
        view.getColumnModel().setSelectionModel(new CellSelectionModel());
        view.getTableHeader().setTable(view); // the column header hands the model its table
        CellSelectionModel cells = (CellSelectionModel) view.getColumnModel().getSelectionModel();
        // Only cell 1,1 is selected. Column 0 of the same row stays unselected, so selection is
        // kept per cell.
        cells.setSelection(1, 1);
        assertTrue(view.isCellSelected(1, 1));
        assertFalse(view.isCellSelected(1, 0));

        view.changeSelection(0, 0, false, false); // a click
        // The click selects just the clicked cell in the cell model.
        assertTrue(cells.isSelected(0, 0));
        assertFalse(view.isCellSelected(0, 1), "the cell is selected, not its row");
    }

    @Test
    public void scrolledColumnHeaderStaysOverItsColumns() {
        // The long values make the table wider than the 200-pixel frame, so it can scroll
        // sideways.
        TableView view = new TableView(new DefaultTableModel(new Object[][] { { "a long first value", 2, 3, "a long last value" } },
            new Object[] { "A", "B", "C", "D" }));
        JFrame frame = new JFrame();
        JScrollPane scroll = new JScrollPane(view);
        frame.add(scroll);
        frame.pack();
        frame.setSize(200, 150);
        frame.validate();
        // Scrolls to the far right: the view width minus the viewport width.
        scroll.getViewport().setViewPosition(new Point(view.getWidth() - scroll.getViewport().getWidth(), 0));
        frame.validate();
        // After validation the header's viewport must sit at the same x as the body's.
        assertEquals(scroll.getViewport().getViewPosition().x, scroll.getColumnHeader().getViewPosition().x);
        frame.dispose();
    }

    @Test
    public void modelAdaptersShowMapsAndTransformedItems() {
        // LinkedHashMap keeps insertion order, so NC is index 0 and SC index 1.
        Map states = new LinkedHashMap();
        states.put("NC", "North Carolina");
        states.put("SC", "South Carolina");
        // With true the list shows the keys, as the SC check shows.
        MapToListModelAdapter codes = new MapToListModelAdapter(states, true);
        assertEquals("SC", codes.getElementAt(1));
        // Combo adapter elements print as key=value, the text of a Map.Entry.
        assertEquals("NC=North Carolina", String.valueOf(new MapToComboBoxModelAdapter(states).getElementAt(0)));

        MapToTableModelAdapter table = new MapToTableModelAdapter(states);
        table.setTableEditable(true);
        // Even when the table is editable, column 0, the key, refuses edits.
        assertFalse(table.isCellEditable(0, 0), "only the values can be edited");
        // Row 0, column 1 writes back into the map under NC.
        table.setValueAt("Old North State", 0, 1);
        assertEquals("Old North State", states.get("NC"), "the edit goes into the map");
        states.put("VA", "Virginia");
        // The map was changed directly, so refresh is needed before the size counts VA.
        codes.refresh();
        assertEquals(3, codes.getSize());

        TransformingComboBoxModel upper = new TransformingComboBoxModel(new DefaultComboBoxModel(new Object[] { "a", "b" }));
        // The transform is applied when an element is read, so "b" comes out as "B".
        upper.setTransform(value -> value.toString().toUpperCase());
        assertEquals("B", upper.getElementAt(1));
    }

    @Test
    public void checkBoxesMarkTreeBranchesAndThreeStateItems() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("All");
        DefaultMutableTreeNode east = new DefaultMutableTreeNode("East");
        DefaultMutableTreeNode boston = new DefaultMutableTreeNode("Boston");
        east.add(boston);
        east.add(new DefaultMutableTreeNode("NYC"));
        root.add(east);
        root.add(new DefaultMutableTreeNode("West"));
        // A snapshot of the running threads is taken before the tree is built, so threads it
        // starts can be singled out.
        Set before = Thread.getAllStackTraces().keySet();
        CheckBoxTree tree = new CheckBoxTree(new DefaultTreeModel(root));
        TreePath eastPath = new TreePath(new Object[] { root, east });
        // With Boston checked, East has only one of its two children checked, hence
        // SOME_CHILDREN_SELECTED.
        tree.checkPath(eastPath.pathByAddingChild(boston), true, true);
        assertEquals(CheckBoxTree.NODE_SELECTED, tree.getCheckedState(eastPath.pathByAddingChild(boston)));
        assertEquals(CheckBoxTree.SOME_CHILDREN_SELECTED, tree.getCheckedState(eastPath), "a checked leaf marks its parent");
        // Checking East itself while Boston stays checked gives the combined state.
        tree.checkPath(eastPath, true, false);
        assertEquals(CheckBoxTree.NODE_SOME_CHILDREN_SELECTED, tree.getCheckedState(eastPath));
        // The checked objects come back parent first: East, then Boston.
        assertEquals("[East, Boston]", Arrays.toString(tree.getCheckedObjects()));
        tree.expandPath(eastPath);
        int timers = 0;
        // java.util.Timer threads are named "Timer-" plus a number by default. Exactly one new one
        // must appear, and it must be a daemon.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                assertTrue(thread.isDaemon(), "the busy cursor timer does not keep the program running");
                timers++;
            }
        }
        assertEquals(1, timers);

        TriStateCheckBox box = new TriStateCheckBox("x");
        // Clicks cycle OFF, MIXED, ON and back to OFF.
        box.doClick();
        assertEquals(TriStateCheckBox.MIXED, box.getSelectedValue(), "a click moves on to the next state");
        box.doClick();
        assertEquals(TriStateCheckBox.ON, box.getSelectedValue());
        box.doClick();
        assertEquals(TriStateCheckBox.OFF, box.getSelectedValue());
        // setSelected maps false to OFF and true to ON.
        box.setSelected(false);
        assertEquals(TriStateCheckBox.OFF, box.getSelectedValue(), "deselecting an unchecked box leaves it off");
        box.setSelected(true);
        assertEquals(TriStateCheckBox.ON, box.getSelectedValue());
        final int[] changes = { 0 };
        // Counts change events; moving from ON to MIXED fires exactly one.
        box.addChangeListener(e -> changes[0]++);
        box.setSelectedValue(TriStateCheckBox.MIXED);
        assertEquals(1, changes[0], "going from on to mixed is a change");
        TriStateCheckBoxList list = new TriStateCheckBoxList(new Object[] { "one", "two", "three" });
        // Index 0 is never set and reads OFF.
        list.setSelectedIndexValue(1, TriStateCheckBox.MIXED);
        list.setSelectedIndexValue(2, TriStateCheckBox.ON);
        assertEquals(TriStateCheckBox.OFF, list.getSelectedIndexValue(0));
        assertEquals(TriStateCheckBox.MIXED, list.getSelectedIndexValue(1));
        assertEquals(TriStateCheckBox.ON, list.getSelectedIndexValue(2));
    }
}
