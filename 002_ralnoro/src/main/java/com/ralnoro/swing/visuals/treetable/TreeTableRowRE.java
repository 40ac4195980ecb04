package com.ralnoro.swing.visuals.treetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The tree column "rendering engine" of a {@link TreeTable}: a JTree over the same
 * {@link TreeTableModel} whose rows line up with the table rows. As a table cell
 * renderer it paints just the slice of the tree that belongs to the requested row.
 * <p/>
 * It is also a TreeCellRenderer so a {@link SasCellRenderer} can hand it an already
 * formatted label for the row it is about to paint.
 */
public class TreeTableRowRE extends JTree implements TableCellRenderer, TreeCellRenderer {

    private static final long serialVersionUID = 1L;

    protected TreeTable table;
    protected int visibleRow;
    protected Color selectionBackground;
    protected Color selectionForeground;

    // fields without initialisers: JTree's constructor calls updateUI() before they would run
    private Set uiListeners;
    private boolean installingUI;
    private boolean listenersDisconnected;
    private Object overrideValue;
    private int overrideRow;

    public TreeTableRowRE() {
        super((javax.swing.tree.TreeModel) null);
        overrideRow = -1;
        setRootVisible(true);
        setShowsRootHandles(true);
        setOpaque(true);
        setCellRenderer(new RowLabelRenderer());
    }

    public void setTable(TreeTable t) {
        table = t;
        if (t != null) {
            setRowHeight(Math.max(1, t.getRowHeight()));
        }
    }

    public void setSelectionBackground(Color c) {
        selectionBackground = c;
    }

    public void setSelectionForeground(Color c) {
        selectionForeground = c;
    }

    //
    // expansion listener suspension (used while the model replays a saved expansion state)
    //

    public void updateUI() {
        installingUI = true;
        try {
            super.updateUI();
        } finally {
            installingUI = false;
        }
    }

    public void addTreeExpansionListener(TreeExpansionListener l) {
        if (installingUI) {
            if (uiListeners == null) uiListeners = Collections.newSetFromMap(new IdentityHashMap());
            uiListeners.add(l);
        }
        super.addTreeExpansionListener(l);
    }

    public void removeTreeExpansionListener(TreeExpansionListener l) {
        if (uiListeners != null) uiListeners.remove(l);
        super.removeTreeExpansionListener(l);
    }

    /** Stops notifying expansion listeners (other than the tree's own UI) until reconnected. */
    public void disconnectTreeExpansionListeners() {
        listenersDisconnected = true;
    }

    public void reconnectTreeExpansionListeners() {
        listenersDisconnected = false;
    }

    public void fireTreeExpanded(TreePath path) {
        if (!listenersDisconnected) {
            super.fireTreeExpanded(path);
            return;
        }
        TreeExpansionEvent e = new TreeExpansionEvent(this, path);
        TreeExpansionListener[] ls = getTreeExpansionListeners();
        for (int i = ls.length - 1; i >= 0; i--)
            if (uiListeners != null && uiListeners.contains(ls[i])) ls[i].treeExpanded(e);
    }

    public void fireTreeCollapsed(TreePath path) {
        if (!listenersDisconnected) {
            super.fireTreeCollapsed(path);
            return;
        }
        TreeExpansionEvent e = new TreeExpansionEvent(this, path);
        TreeExpansionListener[] ls = getTreeExpansionListeners();
        for (int i = ls.length - 1; i >= 0; i--)
            if (uiListeners != null && uiListeners.contains(ls[i])) ls[i].treeCollapsed(e);
    }

    public void fireTreeWillExpand(TreePath path) throws ExpandVetoException {
        if (!listenersDisconnected) super.fireTreeWillExpand(path);
    }

    public void fireTreeWillCollapse(TreePath path) throws ExpandVetoException {
        if (!listenersDisconnected) super.fireTreeWillCollapse(path);
    }

    //
    // painting one row slice
    //

    /** The tree is always as tall as the whole table so that any row slice can be painted. */
    public void setBounds(int x, int y, int w, int h) {
        int rh = Math.max(1, getRowHeight());
        int rows = Math.max(getRowCount(), table == null ? 0 : table.getRowCount());
        super.setBounds(x, 0, w, Math.max(h, rows * rh));
    }

    public void paint(Graphics g) {
        int rh = Math.max(1, getRowHeight());
        g.translate(0, -visibleRow * rh);
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, visibleRow * rh, getWidth(), rh);
        }
        super.paint(g);
        g.translate(0, visibleRow * rh);
    }

    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        visibleRow = row;
        if (overrideRow != row) overrideValue = null;
        if (t != null) {
            int h = t.getRowHeight(row);
            if (h > 0 && h != getRowHeight()) setRowHeight(h);
        }
        Color bg = null;
        Color fg = null;
        if (table != null) {
            Color[] cc = table.getBackgroundArray();
            if (cc != null && cc.length > 0) bg = cc[row % cc.length];
            cc = table.getForegroundArray();
            if (cc != null && cc.length > 0) fg = cc[row % cc.length];
            Object r = table.getRow(row);
            if (r instanceof TreeTableRow) {
                TreeTableRow ttr = (TreeTableRow) r;
                if (ttr.getBackground() != null) bg = ttr.getBackground();
                if (ttr.getForeground() != null) fg = ttr.getForeground();
            }
        }
        if (isSelected) {
            bg = selectionBackground != null ? selectionBackground : t.getSelectionBackground();
            fg = selectionForeground != null ? selectionForeground : t.getSelectionForeground();
        }
        super.setBackground(bg != null ? bg : t.getBackground());
        super.setForeground(fg != null ? fg : t.getForeground());
        return this;
    }

    /**
     * Called by an outer renderer with the text to show for a row; the row slice painted
     * next shows that text instead of the node's own label.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus) {
        overrideValue = value;
        overrideRow = row;
        visibleRow = row;
        if (table != null) {
            int h = table.getRowHeight(row);
            if (h > 0 && h != getRowHeight()) setRowHeight(h);
            Color bg = selected ? (selectionBackground != null ? selectionBackground : table.getSelectionBackground())
                                : table.getBackground();
            Color fg = selected ? (selectionForeground != null ? selectionForeground : table.getSelectionForeground())
                                : table.getForeground();
            super.setBackground(bg);
            super.setForeground(fg);
        }
        return this;
    }

    /** Node label renderer: transparent, in the row colours, honouring a formatted override. */
    private class RowLabelRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean focus) {
            Object shown = value;
            if (row == visibleRow && overrideValue != null && overrideRow == row) shown = overrideValue;
            super.getTreeCellRendererComponent(tree, shown, false, expanded, leaf, row, false);
            setOpaque(false);
            setBackgroundNonSelectionColor(null);
            setForeground(TreeTableRowRE.this.getForeground());
            if (table != null) setFont(table.getFont());
            return this;
        }
    }
}
