package com.ralnoro.swing.visuals.treetable;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.tree.TreePath;

/**
 * An action offered in the cell popup menu of a {@link TreeTable}. The menu item shows
 * {@link #getName()}, is enabled when {@link #isAvailable} says so for the cell the popup
 * was opened on, and runs {@link #perform} when chosen.
 */
public abstract class CellAction {

    public static final String RB_KEY = "CellAction.";

    private final String name;

    protected CellAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return true when the action applies to the given cell (view indices) holding value */
    public boolean isAvailable(JTable table, int row, int column, Object value) {
        return row >= 0 && column >= 0;
    }

    public abstract void perform(CellActionEvent e);

    public String toString() {
        return name;
    }

    /** @return the predefined actions: copy the cell, expand the row's subtree, collapse the row */
    public static Enumeration getAllPredefinedCellActions() {
        Vector v = new Vector();
        v.add(new CopyCellAction());
        v.add(new ExpandAllAction());
        v.add(new CollapseAction());
        return v.elements();
    }

    static String label(String key, String fallback) {
        try {
            String s = RB.getStringResource(RB_KEY + key);
            return (s == null || s.length() == 0 || s.equals(RB_KEY + key)) ? fallback : s;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static TreeTableRow rowNode(JTable table, int row) {
        if (!(table instanceof TreeTable) || row < 0 || row >= table.getRowCount()) return null;
        Object r = ((TreeTable) table).getRow(row);
        return (r instanceof TreeTableRow) ? (TreeTableRow) r : null;
    }

    /** Copies the text of the cell to the system clipboard. */
    public static class CopyCellAction extends CellAction {
        public CopyCellAction() {
            super(label("copy.txt", "Copy"));
        }

        public boolean isAvailable(JTable table, int row, int column, Object value) {
            return super.isAvailable(table, row, column, value) && value != null;
        }

        public void perform(CellActionEvent e) {
            Object v = e.getValue();
            if (v == null) return;
            StringSelection s = new StringSelection(v.toString());
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
            } catch (RuntimeException x) {
                // no clipboard (headless or denied): nothing to copy to
            }
        }
    }

    /** Expands the row and every node below it. */
    public static class ExpandAllAction extends CellAction {
        public ExpandAllAction() {
            super(label("expandAll.txt", "Expand All"));
        }

        public boolean isAvailable(JTable table, int row, int column, Object value) {
            TreeTableRow n = rowNode(table, row);
            return n != null && !n.isLeaf() && ((TreeTable) table).isDisplayedAsTree();
        }

        public void perform(CellActionEvent e) {
            TreeTable t = e.getTreeTable();
            TreeTableRow n = rowNode(t, e.getRow());
            if (n == null) return;
            Enumeration en = n.breadthFirstEnumeration();
            while (en.hasMoreElements()) {
                TreeTableRow d = (TreeTableRow) en.nextElement();
                if (!d.isLeaf()) t.expandPath(new TreePath(d.getPath()));
            }
            if (t.getModel() instanceof TreeTableModel) ((TreeTableModel) t.getModel()).rebuildMaps();
            t.revalidate();
            t.repaint();
        }
    }

    /** Collapses the row's node. */
    public static class CollapseAction extends CellAction {
        public CollapseAction() {
            super(label("collapse.txt", "Collapse"));
        }

        public boolean isAvailable(JTable table, int row, int column, Object value) {
            TreeTableRow n = rowNode(table, row);
            return n != null && !n.isLeaf() && n.isExpanded() && ((TreeTable) table).isDisplayedAsTree();
        }

        public void perform(CellActionEvent e) {
            TreeTable t = e.getTreeTable();
            TreeTableRow n = rowNode(t, e.getRow());
            if (n == null) return;
            t.collapsePath(new TreePath(n.getPath()));
            if (t.getModel() instanceof TreeTableModel) ((TreeTableModel) t.getModel()).rebuildMaps();
            t.revalidate();
            t.repaint();
        }
    }
}
