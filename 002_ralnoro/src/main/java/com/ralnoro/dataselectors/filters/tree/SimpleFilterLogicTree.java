/*
 * Presents a filter logic tree as a flat list of its test nodes, addressed by index in depth-first
 * reading order. Each change looks up the test by index, hands the structural work to the inner
 * LeafTree, and then rebuilds the cached leaf list with refreshNodeList, so every path that alters
 * the tree must end with that refresh or later indexes point at stale nodes. A copy of the tree is
 * kept as the committed state: commitTree replaces it and cancel puts a fresh copy of it back as
 * the live root. Group queries look only at AND/OR nodes marked as explicitly created.
 */
package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.ConditionalRelationType;
import com.ralnoro.dataselectors.filters.DefaultFilterLogicTree;
import com.ralnoro.dataselectors.filters.FilterItemInterface;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.FilterLogicTreeInterface;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A filter logic tree seen as a list of tests (the leaves, in the order they are
 * read), each joined to the next by AND or OR, which can be negated, grouped,
 * split and moved by index. The work is done by a {@link DefaultFilterLogicTree}.
 */
public class SimpleFilterLogicTree implements SimpleFilterLogicTreeInterface
{
    /**
     * The tree owns the nodes, while leaves is only a cache of its test nodes and is valid just
     * after refreshNodeList.
     */
    protected LeafTree tree;
    protected List leaves;
    /**
     * A snapshot taken at construction and at each commitTree; cancel restores a copy, so the
     * snapshot itself never becomes live and edits cannot reach it.
     */
    protected FilterLogicTreeInterface committed;

    public SimpleFilterLogicTree()
    {
        this(null);
    }

    public SimpleFilterLogicTree(FilterLogicBaseNodeInterface root)
    {
        tree = new LeafTree(root);
        refreshNodeList();
        // Taking the snapshot here means a cancel before any commit brings back the tree as it was
        // built.
        committed = tree.copy();
    }

    public void refreshNodeList()
    {
        List list = new ArrayList();
        // An empty tree, with a null root, gives an empty list, and the leaf count is then zero.
        collectLeaves((TreeNode) tree.getRoot(), list);
        leaves = list;
    }

    private static void collectLeaves(TreeNode node, List list)
    {
        if (node == null) {
            return;
        }
        // The walk stops at test nodes, so anything under one is not listed, while every other
        // node type is walked through; AND(a, NOT(b), c) gives [a, b, c].
        if (node instanceof FilterLogicTestNodeInterface) {
            list.add(node);
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectLeaves(node.getChildAt(i), list);
        }
    }

    protected int getLeafCount()
    {
        return leaves.size();
    }

    public FilterLogicTestNodeInterface getLeafAt(int pos)
    {
        // Out of range gives null here; leaf(pos) turns that into an exception for the operations
        // that need an existing test.
        if (pos < 0 || pos >= leaves.size()) {
            return null;
        }
        return (FilterLogicTestNodeInterface) leaves.get(pos);
    }

    private FilterLogicTestNodeInterface leaf(int pos)
    {
        FilterLogicTestNodeInterface node = getLeafAt(pos);
        if (node == null) {
            throw new IndexOutOfBoundsException("No filter at index " + pos + " (count " + leaves.size() + ")");
        }
        return node;
    }

    public void addLeafAt(int pos, FilterLogicTestNodeInterface testNode)
    {
        if (testNode == null) {
            return;
        }
        // An empty tree, a negative pos such as the -1 that SelectionTreeDelegate passes, or pos
        // past the end all append through tree.add.
        if (tree.getRoot() == null || pos < 0 || pos >= leaves.size()) {
            tree.add(testNode);
        }
        else {
            // insert before the leaf now at pos, in the AND/OR node that holds it
            TreeNode top = leaf(pos);
            // Climbing past NOT nodes puts the new test beside the negated block rather than under
            // the NOT.
            while (top.getParent() instanceof NotNodeInterface) {
                top = top.getParent();
            }
            TreeNode parent = top.getParent();
            if (parent instanceof MutableTreeNode) {
                // Using top's own index makes the new test come before the leaf at pos; inserting
                // at 1 into AND(a,b,c) gives AND(a,new,b,c).
                tree.insertNodeInto((MutableTreeNode) testNode, (MutableTreeNode) parent, parent.getIndex(top));
            }
            else {
                // When top has no mutable parent it is the root, for example a lone test or NOT. A
                // new implicit AND then becomes the root, holding the new test first and the old
                // root second.
                LogicalConditionNode and = new LogicalConditionNode(ConditionalRelationType.AND, false);
                tree.setRoot(null);
                and.add((MutableTreeNode) testNode);
                and.add((MutableTreeNode) top);
                tree.setRoot(and);
            }
        }
        refreshNodeList();
    }

    public FilterLogicTestNodeInterface setLeafAt(int pos, FilterLogicTestNodeInterface testNode)
    {
        FilterLogicTestNodeInterface old = leaf(pos);
        // A null test, or the same node, leaves the tree unchanged, but the old test is returned
        // in every case.
        if (testNode != null && testNode != old) {
            tree.replace(old, testNode);
            refreshNodeList();
        }
        return old;
    }

    public FilterLogicTestNodeInterface removeLeafAt(int pos)
    {
        FilterLogicTestNodeInterface old = leaf(pos);
        tree.removeLeaf(old);
        refreshNodeList();
        return old;
    }

    public FilterLogicBaseNodeInterface getRoot()
    {
        return (FilterLogicBaseNodeInterface) tree.getRoot();
    }

    public FilterLogicBaseNodeInterface setRoot(FilterLogicBaseNodeInterface newRoot)
    {
        FilterLogicBaseNodeInterface old = getRoot();
        tree.setRoot(newRoot);
        refreshNodeList();
        return old;
    }

    public boolean areAllNodesUnderstood()
    {
        return allUnderstood((TreeNode) tree.getRoot());
    }

    private static boolean allUnderstood(TreeNode node)
    {
        // An empty tree counts as understood.
        if (node == null || node instanceof FilterLogicTestNodeInterface) {
            return true;
        }
        // Any node that is not a test, AND/OR or NOT makes the whole tree not understood.
        if (!(node instanceof LogicalConditionNodeInterface) && !(node instanceof NotNodeInterface)) {
            return false;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (!allUnderstood(node.getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    public List getUnderstoodTestNodeList()
    {
        // A new list, so changes made by callers do not reach the cache.
        return new ArrayList(leaves);
    }

    public boolean commitTree()
    {
        committed = tree.copy();
        return true;
    }

    public void cancel(Object underlyingFilter)
    {
        // The argument is ignored. Restoring a copy keeps the committed snapshot unchanged by
        // later edits.
        FilterLogicTreeInterface restore = committed.copy();
        tree.setRoot((TreeNode) restore.getRoot());
        refreshNodeList();
    }

    public FilterItemInterface findMatchingFilterItem(Object key)
    {
        if (key == null) {
            return null;
        }
        for (int i = 0; i < leaves.size(); i++) {
            FilterItemInterface item = ((FilterLogicTestNodeInterface) leaves.get(i)).getFilterItem();
            // A key matches by identity with the item, or by equality with its item or its label;
            // the first match in leaf order wins.
            if (item != null && (key == item || key.equals(item.getItem()) || key.equals(item.getItemLabel()))) {
                return item;
            }
        }
        return null;
    }

    public Object getRootFilterItem()
    {
        return tree.getRoot();
    }

    public boolean isLeafNegated(int i)
    {
        return tree.isNegated(leaf(i));
    }

    public void setLeafNegated(int i, boolean negated)
    {
        tree.setNegated(leaf(i), negated);
        refreshNodeList();
    }

    /**
     * Returns AND or OR, the relation between the test at <code>i</code> and the next one,
     * or <code>null</code> for the last test.
     */
    public String getLeafConditionalRelationType(int i)
    {
        // For the last test, or an i beyond the range, there is no next test and the result is
        // null.
        FilterLogicTestNodeInterface next = getLeafAt(i + 1);
        if (next == null) {
            return null;
        }
        ConditionalRelationType type = tree.getConditionalRelationType(leaf(i), next);
        return (type == null) ? null : type.toString();
    }

    public void setLeafConditionalRelationType(int i, String andOrOr)
    {
        FilterLogicTestNodeInterface next = getLeafAt(i + 1);
        if (next == null) {
            return;
        }
        // Any string other than the AND or OR constants, including null, throws. That check comes
        // only after the last-test return, so for the last test any value is silently accepted.
        if (OR.equals(andOrOr)) {
            tree.or(leaf(i), next);
        }
        else if (AND.equals(andOrOr)) {
            tree.and(leaf(i), next);
        }
        else {
            throw new IllegalArgumentException(andOrOr);
        }
        refreshNodeList();
    }

    /**
     * Returns the outermost user-made group holding the test, or <code>null</code>.
     */
    protected LogicalConditionNodeInterface getGroup(TreeNode node)
    {
        LogicalConditionNodeInterface group = null;
        // The walk runs all the way to the root, keeping the last explicit group it passed, so
        // with nested groups the outermost one is returned and implicit AND/OR nodes never count.
        for (TreeNode p = node.getParent(); p != null; p = p.getParent()) {
            if (p instanceof LogicalConditionNodeInterface && ((LogicalConditionNodeInterface) p).isExplicitlyCreated()) {
                group = (LogicalConditionNodeInterface) p;
            }
        }
        return group;
    }

    public void splitGroup(int i)
    {
        LogicalConditionNodeInterface group = getGroup(leaf(i));
        if (group != null) {
            tree.split(group);
            refreshNodeList();
        }
    }

    public void groupLeaves(int start, int end)
    {
        if (start != end) {
            // The order of the two indexes does not matter, equal indexes do nothing, and an index
            // out of range throws.
            tree.group(leaf(Math.min(start, end)), leaf(Math.max(start, end)));
            refreshNodeList();
        }
    }

    public boolean canGroupLeaves(int firstLeaf, int lastLeaf)
    {
        FilterLogicTestNodeInterface first = getLeafAt(Math.min(firstLeaf, lastLeaf));
        FilterLogicTestNodeInterface last = getLeafAt(Math.max(firstLeaf, lastLeaf));
        // Unlike groupLeaves, bad or equal indexes give false instead of throwing.
        if (first == null || last == null || first == last) {
            return false;
        }
        return tree.canGroup(first, last);
    }

    public void moveLeafUp(int i)
    {
        tree.moveUp(leaf(i));
        refreshNodeList();
    }

    public void moveLeafDown(int i)
    {
        tree.moveDown(leaf(i));
        refreshNodeList();
    }

    public boolean isLeafGrouped(int i)
    {
        FilterLogicTestNodeInterface node = getLeafAt(i);
        return node != null && getGroup(node) != null;
    }

    public int getFirstLeafInGroup(int i)
    {
        LogicalConditionNodeInterface group = getGroup(leaf(i));
        if (group == null) {
            return i;
        }
        // Leaves are in reading order, so the first one found under the group is its start and the
        // backward scan finds its end; with tests [a,b,c,d] and a group over b and c, the first
        // index is 1 and the last is 2.
        for (int k = 0; k < leaves.size(); k++) {
            if (isDescendant((TreeNode) leaves.get(k), group)) {
                return k;
            }
        }
        return i;
    }

    public int getLastLeafInGroup(int i)
    {
        LogicalConditionNodeInterface group = getGroup(leaf(i));
        if (group == null) {
            return i;
        }
        for (int k = leaves.size() - 1; k >= 0; k--) {
            if (isDescendant((TreeNode) leaves.get(k), group)) {
                return k;
            }
        }
        return i;
    }

    private static boolean isDescendant(TreeNode node, TreeNode ancestor)
    {
        for (TreeNode p = node; p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    public void clear()
    {
        tree.clear();
        refreshNodeList();
    }

    public SimpleFilterLogicTreeInterface copy()
    {
        return copy(false);
    }

    /**
     * Copies the tree; with <code>removeRoot</code> the copy starts empty.
     */
    public SimpleFilterLogicTreeInterface copy(boolean removeRoot)
    {
        if (removeRoot) {
            // The empty copy shares nothing with this tree.
            return new SimpleFilterLogicTree();
        }
        return new SimpleFilterLogicTree((FilterLogicBaseNodeInterface) tree.copy().getRoot());
    }

    public void add(SimpleFilterLogicTreeInterface filterLogicTree)
    {
        if (filterLogicTree != null && filterLogicTree.getRoot() != null) {
            // The other tree is copied first, so the nodes added here are not taken from that
            // tree.
            add(filterLogicTree.copy().getRoot());
        }
    }

    public void add(FilterLogicBaseNodeInterface node)
    {
        if (node != null) {
            tree.add(node);
            refreshNodeList();
        }
    }

    public String toString()
    {
        return String.valueOf(tree.getRoot());
    }

    /**
     * Opens the protected AND/OR, replace and remove operations of the tree.
     */
    protected static class LeafTree extends DefaultFilterLogicTree
    {
        public LeafTree(FilterLogicBaseNodeInterface root)
        {
            super(root, true, true);
        }

        public boolean and(TreeNode node, TreeNode sibling)
        {
            return applyAnd(node, sibling);
        }

        public boolean or(TreeNode node, TreeNode sibling)
        {
            return applyOr(node, sibling);
        }

        public void replace(TreeNode oldNode, TreeNode node)
        {
            replaceNode(oldNode, node);
        }

        public void removeLeaf(FilterLogicBaseNodeInterface node)
        {
            removeNode(node);
        }
    }
}
