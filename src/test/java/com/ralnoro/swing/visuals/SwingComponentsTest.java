package com.ralnoro.swing.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.models.CollectionToTableModelAdapter;
import com.ralnoro.swing.models.TransformingListModel;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.treetable.TreeTable;
import com.ralnoro.swing.visuals.treetable.TreeTableModel;
import com.ralnoro.swing.visuals.treetable.TreeTableRow;
import com.ralnoro.util.transforms.TransformInterface;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Jobs S22 (table view parts: held and hidden columns), S23 (model adapters) and S24
 * (tree table: expand, sort, flat display, painting), plus the check box list of S20.
 */
public class SwingComponentsTest {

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
        assertEquals(1, table.getRowCount());
        TreeTableModel model = (TreeTableModel) table.getModel();
        table.expandPath(new TreePath(model.getRowAt(0).getPath()));
        model.rebuildMaps();
        assertEquals(3, table.getRowCount());
        assertEquals("East", table.getValueAt(1, 0));

        table.addSortField(1, true);
        table.sort();
        assertEquals("West", table.getValueAt(1, 0));

        table.expandToDepth(2, false);
        model.rebuildMaps();
        assertEquals(4, table.getRowCount());

        table.setDisplayedAsTree(false);
        table.clearSortFields();
        table.addSortField(1, false);
        table.sort();
        assertEquals(6.0, table.getValueAt(0, 1));

        table.setSize(300, 120);
        table.addTreeZone(1);
        table.setZonesEnabled(true);
        table.paint(new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void tableViewHoldsAndHidesColumns() {
        TableView view = new TableView();
        view.setModel(new DefaultTableModel(new Object[][] { { 1, 2, 3 } }, new Object[] { "A", "B", "C" }));
        view.getColumnHeader().hold(0);
        assertTrue(view.getColumnHeader().isHeld(0));
        assertEquals(Arrays.asList(0), view.getColumnHeader().getHeldIndices());
        view.getColumnHeader().release(0);
        assertFalse(view.getColumnHeader().isHeld(0));

        view.hideColumn(1);
        assertEquals(2, view.getColumnCount());
        assertEquals("C", view.getColumnName(1));
        view.showAllColumns();
        assertEquals(3, view.getColumnCount());
    }

    @Test
    public void modelAdaptersShowCollections() {
        List items = new ArrayList(Arrays.asList("a", "b"));
        CollectionToListModelAdapter list = new CollectionToListModelAdapter(items);
        assertEquals(2, list.getSize());
        list.getModel().add("c");
        list.refresh();
        assertEquals("c", list.getElementAt(2));

        TransformingListModel upper = new TransformingListModel(list);
        upper.setTransform(new TransformInterface() {
            public Object transform(Object value) {
                return value.toString().toUpperCase();
            }
        });
        assertEquals("B", upper.getElementAt(1));

        CollectionToTableModelAdapter table = new CollectionToTableModelAdapter(
            Arrays.asList(Arrays.asList("x", 1), Arrays.asList("y", 2)), Arrays.asList("Name", "N"));
        assertEquals(2, table.getRowCount());
        assertEquals("N", table.getColumnName(1));
        assertEquals(2, table.getValueAt(1, 1));
    }

    @Test
    public void checkBoxListTogglesItems() {
        CheckBoxList list = new CheckBoxList(new Object[] { "one", "two" });
        list.toggle(1);
        assertTrue(list.isSelectedIndex(1));
        list.toggle(1);
        assertFalse(list.isSelectedIndex(1));
    }
}
