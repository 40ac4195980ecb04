/*
 * Tests ILMTree, which arranges items joined by AND/OR conditions into a tree of condition nodes.
 * A helper builds a tree of one column whose item examiner hands out the given strings as new
 * items; the tests then change conditions, group, negate, split, move and delete rows by row
 * index. Results are checked through getValueAt, the shape under the root node, TreeUtil and the
 * names of the listener events received.
 */
package com.ralnoro.models.itemlistmanager.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The item list manager tree: items joined by AND/OR, grouping, negation, moves and events.
 */
public class ILMTreeTest {

    /**
     * next is a one-element array so the anonymous examiner can advance a counter; each call of
     * newDefaultItem returns the next string of items.
     */
    static ILMTree tree(final String[] items) {
        ILMTree tree = new ILMTree();
        tree.setColumnList(new String[] { "Item" });
        final int[] next = { 0 };
        tree.setItemExaminer(new ItemExaminerInterface() {
            public Object newDefaultItem() {
                return items[next[0]++];
            }

            public Object getValueAt(ILMTreeNode leaf, int columnIndex) {
                return leaf.getItem();
            }

            public Object setValueAt(ILMTreeNode leaf, int columnIndex, Object newValue) {
                leaf.setItem(newValue);
                return newValue;
            }

            public String getClassification(ILMTreeNode leaf, int columnIndex) {
                return "text";
            }
        });
        // One addItem per string, so row i shows items[i], as the check of row 1 holding "b"
        // confirms.
        for (int i = 0; i < items.length; i++) {
            tree.addItem();
        }
        return tree;
    }

    @Test
    public void itemsJoinedByConditionsMakeATree() {
        ILMTree tree = tree(new String[] { "a", "b", "c" });
        assertEquals(3, tree.getRowCount());
        assertEquals("b", tree.getValueAt(1, 0));
        // Only the third row's condition changes to OR; the others stay AND, so the tree is (a AND
        // b) OR c.
        tree.setLogicalCondition(2, "OR");
        // a AND b OR c: AND binds first
        ILMTreeNode root = tree.getRootNode();
        assertEquals("OR", root.getItem());
        assertEquals(2, root.getChildCount());
        ILMTreeNode and = (ILMTreeNode) root.getChildAt(0);
        assertEquals("AND", and.getItem());
        assertEquals("a", ((ILMTreeNode) and.getChildAt(0)).getItem());
        assertEquals("c", ((ILMTreeNode) root.getChildAt(1)).getItem());
        // The second child of the AND node carries the AND condition, while the first child has
        // none.
        assertEquals("AND", TreeUtil.getLogicalCondition((ILMTreeNode) and.getChildAt(1)));
        assertEquals(null, TreeUtil.getLogicalCondition((ILMTreeNode) and.getChildAt(0)));
    }

    @Test
    public void groupingNegationAndMoves() {
        ILMTree tree = tree(new String[] { "a", "b", "c" });
        // Each listener callback appends its name, so the checks below only test whether a kind of
        // event occurred.
        final List events = new ArrayList();
        tree.addILMModelListener(new ILMModelListener() {
            public void itemInserted(ILMModelEvent e) {
                events.add("inserted");
            }

            public void itemChanged(ILMModelEvent e) {
                events.add("changed");
            }

            public void itemMoved(ILMModelEvent e) {
                events.add("moved");
            }

            public void itemRemoved(ILMModelEvent e) {
                events.add("removed");
            }
        });
        // Rows 1 and 2 (b and c) form a group; row 0 stays outside it.
        assertTrue(tree.canGroupRow(1, 2));
        assertTrue(tree.groupRow(1, 2));
        assertTrue(tree.isGrouped(1));
        assertFalse(tree.isGrouped(0));
        // Negation applies to row 0 alone and is reported as a change event.
        assertTrue(tree.setNegation(0, true));
        assertTrue(tree.isNegated(0));
        assertFalse(tree.isNegated(2));
        assertTrue(events.contains("changed"));
        assertTrue(tree.splitRow(1));
        assertFalse(tree.isGrouped(1));

        // Moving the one-row range 2..2 to position 0 puts c first and returns 0, the range's new
        // first row.
        int first = tree.moveRowRange(2, 2, 0);
        assertEquals(0, first);
        assertEquals("c", tree.getValueAt(0, 0));
        assertTrue(events.contains("moved"));
        // Deleting row 1 returns one removed entry and leaves two rows.
        assertEquals(1, tree.deleteRows(new int[] { 1 }).size());
        assertEquals(2, tree.getRowCount());
        assertTrue(events.contains("removed"));
    }

    @Test
    public void groupingAroundANestedGroupKeepsIt() {
        ILMTree tree = tree(new String[] { "a", "b", "c", "d" });
        // Groups b with c, then a with that group, then all four rows.
        assertTrue(tree.groupRow(1, 2));
        assertTrue(tree.groupRow(0, 2));
        assertTrue(tree.groupRow(0, 3));
        // ((a AND (b AND c)) AND d): the group of a, b and c stays whole
        ILMTreeNode root = tree.getRootNode();
        assertEquals(2, root.getChildCount());
        ILMTreeNode abc = (ILMTreeNode) root.getChildAt(0);
        assertEquals("a", ((ILMTreeNode) abc.getChildAt(0)).getItem());
        // The second child of the outer group is still the b and c group with its two children.
        assertEquals(2, abc.getChildAt(1).getChildCount());
        assertEquals("d", ((ILMTreeNode) root.getChildAt(1)).getItem());
    }
}
