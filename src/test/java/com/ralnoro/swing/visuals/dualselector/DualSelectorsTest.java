/*
 * Builds a two-level tree, Regions holding East (Boston, NYC) and West, and gives it to a
 * TreeListSelector. The test works the selector's buttons and checks the list as comma-joined text
 * along with the tree's children. Moving nodes to the list takes them out of the tree, choosing a
 * parent moves its leaves, and moving a node back returns it under its old parent.
 */
package com.ralnoro.swing.visuals.dualselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The tree-to-list dual selector moves chosen tree nodes to its list and back
 * to their places, moves the leaves of a chosen parent, and reorders the list.
 */
public class DualSelectorsTest {

    /**
     * Joins the elements with commas and no spaces, for example "West,Boston,NYC"; an empty model
     * gives "".
     */
    static String texts(ListModel m) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < m.getSize(); i++)
            b.append(i == 0 ? "" : ",").append(m.getElementAt(i));
        return b.toString();
    }

    @Test
    public void treeListSelectorMovesNodesAndReordersTheList() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Regions");
        DefaultMutableTreeNode east = new DefaultMutableTreeNode("East");
        DefaultMutableTreeNode boston = new DefaultMutableTreeNode("Boston");
        east.add(boston);
        east.add(new DefaultMutableTreeNode("NYC"));
        DefaultMutableTreeNode west = new DefaultMutableTreeNode("West");
        root.add(east);
        root.add(west);
        TreeListSelector selector = new TreeListSelector();
        selector.setModel(new DefaultTreeModel(root));
        JTree tree = (JTree) selector.getSourceComponent();
        JList list = (JList) selector.getTargetComponent();

        // West is a leaf, so selecting it enables the right button, and moving it leaves root with
        // East as its only child.
        tree.setSelectionPath(new TreePath(new Object[] { root, west }));
        assertTrue(selector.rightButton.isEnabled());
        selector.rightButton.doClick();
        assertEquals("West", texts(selector.getTargetModel()));
        assertEquals(1, root.getChildCount(), "the node left the tree");

        // a parent is not moveable itself: choosing it moves its leaves
        tree.setSelectionPath(new TreePath(new Object[] { root, east }));
        selector.rightButton.doClick();
        assertEquals("West,Boston,NYC", texts(selector.getTargetModel()));
        assertEquals(0, east.getChildCount());

        // Index 2 is Boston; moving it up swaps it with NYC.
        list.setSelectedIndex(2);
        selector.targetUpButton.doClick();
        assertEquals("West,NYC,Boston", texts(selector.getTargetModel()));

        // Index 2 is Boston again; moving it left is expected to make it East's first child, since
        // East lost both its children earlier.
        list.setSelectedIndex(2);
        selector.leftButton.doClick();
        assertEquals("West,NYC", texts(selector.getTargetModel()));
        assertEquals(boston, east.getChildAt(0), "Boston is back under East");
        assertFalse(selector.isInTargetModel(boston));
    }
}
