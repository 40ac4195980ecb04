package com.ralnoro.models.itemlistmanager.tree;

import javax.swing.tree.TreeNode;

/**
 * Helpers over item list manager trees.
 */
public class TreeUtil {

    private TreeUtil() {
    }

    /**
     * The logical condition that joins <code>node</code> to the item before it in the flat list:
     * the condition held by its parent, or for a first child the condition that joins the parent
     * to what comes before it; null for the first item of the tree.
     */
    public static Object getLogicalCondition(ILMTreeNode node) {
        if (node == null) {
            return null;
        }
        TreeNode parent = node.getParent();
        if (!(parent instanceof ILMTreeNode)) {
            return null;
        }
        if (parent.getIndex(node) == 0) {
            return getLogicalCondition((ILMTreeNode) parent);
        }
        return ((ILMTreeNode) parent).getItem();
    }
}
