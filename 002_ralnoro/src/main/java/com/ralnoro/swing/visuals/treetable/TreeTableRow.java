package com.ralnoro.swing.visuals.treetable;

import java.awt.Color;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of a {@link TreeTableModel}: one table row holding the cell values of all
 * columns, plus the per-row state the tree table needs (expansion, height, links,
 * editability and colours).
 * <p/>
 * The cell values are the node's user object (an <code>Object[]</code>); the tree
 * shows the value of column 0.
 */
public class TreeTableRow extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private boolean expanded;
    private int height;
    private String[] linkCommands;
    private boolean editable = true;
    private Color background;
    private Color foreground;
    private transient TreeTableModel treeModel;

    public TreeTableRow(Object[] row) {
        this(row, true);
    }

    public TreeTableRow(Object[] row, boolean allowsChildren) {
        super(row == null ? new Object[0] : row, allowsChildren);
    }

    /** @return the cell values of this row, indexed by model column */
    public Object[] getTableRow() {
        return (Object[]) getUserObject();
    }

    public void setUserObject(Object o) {
        if (o != null && !(o instanceof Object[]))
            o = new Object[]{o};
        super.setUserObject(o);
    }

    public Object getValueAt(int cx) {
        Object[] row = getTableRow();
        return (row == null || cx < 0 || cx >= row.length) ? null : row[cx];
    }

    /**
     * Sets the value of a cell; the row grows when the column lies past its end.
     *
     * @return true when the value changed
     */
    public boolean setValueAt(Object value, int cx) {
        if (cx < 0) return false;
        Object[] row = getTableRow();
        if (row == null) row = new Object[0];
        if (cx >= row.length) {
            Object[] grown = new Object[cx + 1];
            System.arraycopy(row, 0, grown, 0, row.length);
            row = grown;
            super.setUserObject(row);
        }
        Object old = row[cx];
        if (old == value || (old != null && old.equals(value))) return false;
        row[cx] = value;
        return true;
    }

    /** Tells the owning model (and so its tree) of the child added, as when a sort puts the children back. */
    public void insert(MutableTreeNode child, int index) {
        super.insert(child, index);
        if (treeModel != null) treeModel.nodesWereInserted(this, new int[]{index});
    }

    /** Tells the owning model (and so its tree) of the child removed. */
    public void remove(int index) {
        TreeNode child = getChildAt(index);
        super.remove(index);
        if (treeModel != null) treeModel.nodesWereRemoved(this, new int[]{index}, new Object[]{child});
    }

    //
    // expansion
    //

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isCollapsed() {
        return !expanded;
    }

    /** Records the expansion state, keeping the owning model's list of expanded rows current. */
    public void setExpanded(boolean e) {
        expanded = e;
        if (treeModel != null) treeModel.setRowExpansionState(this, e);
    }

    public void setTreeModel(TreeTableModel m) {
        if (treeModel != null && treeModel != m) treeModel.setRowExpansionState(this, false);
        treeModel = m;
        if (m != null && expanded) m.setRowExpansionState(this, true);
    }

    //
    // row attributes
    //

    /** @return the explicit height of this row; 0 or less means the table default */
    public int getHeight() {
        return height;
    }

    public void setHeight(int h) {
        height = h;
    }

    public String getLinkCommand(int cx) {
        if (linkCommands == null || cx < 0 || cx >= linkCommands.length) return null;
        return linkCommands[cx];
    }

    /**
     * Makes a cell a link that fires the given action command when clicked; null removes it.
     *
     * @return true when the command changed
     */
    public boolean setLinkCommand(int cx, String cmd) {
        if (cx < 0) return false;
        String old = getLinkCommand(cx);
        if (old == null ? cmd == null : old.equals(cmd)) return false;
        if (linkCommands == null || cx >= linkCommands.length) {
            String[] grown = new String[Math.max(cx + 1, getTableRow().length)];
            if (linkCommands != null) System.arraycopy(linkCommands, 0, grown, 0, linkCommands.length);
            linkCommands = grown;
        }
        linkCommands[cx] = cmd;
        return true;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean e) {
        editable = e;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color c) {
        foreground = c;
    }

    /** The tree column shows the value of column 0. */
    public String toString() {
        Object v = getValueAt(0);
        return v == null ? "" : v.toString();
    }
}
