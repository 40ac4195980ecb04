package com.ralnoro.dataselectors.filters;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree model of filter logic: test nodes joined by AND/OR nodes, with NOT nodes,
 * that can be grouped, split and reordered.
 */
public interface FilterLogicTreeInterface extends TreeModel
{
    public boolean canSplit(TreeNode node);

    public boolean canMoveUp(TreeNode node);

    public boolean canMoveDown(TreeNode node);

    public boolean canGroup(TreeNode first, TreeNode last);

    public boolean group(TreeNode first, TreeNode last);

    public boolean split(TreeNode node);

    public boolean moveUp(TreeNode node);

    public boolean moveDown(TreeNode node);

    public boolean isModifiable();

    public boolean isModified();

    public void clear();

    public boolean add(TreeNode node);

    public boolean setNegated(TreeNode node, boolean value);

    public boolean isNegated(TreeNode node);

    public void setRoot(TreeNode root);

    public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent, int index);

    public FilterLogicTreeInterface copy();
}
