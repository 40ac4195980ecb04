package com.ralnoro.swing.visuals.treetable;

import javax.swing.tree.TreeNode;

/**
 * Groups the rows of a tree table by their ancestor at a tree depth: a new zone starts
 * wherever that ancestor changes from one row to the next.
 */
public class ZoneByTree implements Zones.Zone {

    private final int depth;

    public ZoneByTree(int depth) {
        this.depth = depth;
    }

    public boolean startsZone(TreeTable table, int row) {
        if (row <= 0) return false;
        Object cur = table.getRow(row);
        Object prev = table.getRow(row - 1);
        if (!(cur instanceof TreeNode) || !(prev instanceof TreeNode)) return false;
        return ancestorAt((TreeNode) cur) != ancestorAt((TreeNode) prev);
    }

    /** @return the node's ancestor (or itself) at the zone depth, null when the node is shallower */
    private TreeNode ancestorAt(TreeNode n) {
        int level = 0;
        for (TreeNode p = n.getParent(); p != null; p = p.getParent()) level++;
        if (level < depth) return null;
        TreeNode a = n;
        for (int i = level; i > depth; i--) a = a.getParent();
        return a;
    }

    public String toString() {
        return "ZoneByTree[" + depth + "]";
    }
}
