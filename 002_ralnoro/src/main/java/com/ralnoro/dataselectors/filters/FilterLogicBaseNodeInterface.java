package com.ralnoro.dataselectors.filters;

import javax.swing.tree.TreeNode;

/**
 * A node of a filter logic tree: a test node, a NOT node or an AND/OR node.
 */
public interface FilterLogicBaseNodeInterface extends TreeNode
{
    public String getFilterLabel();

    public void setFilterLabel(String label);

    public String getFilterDescription();

    public void setFilterDescription(String description);

    public Object getUserObject();

    /**
     * Returns the maximum number of children of this node, or -1 when there is no maximum.
     */
    public int getMaxChildren();

    public FilterLogicBaseNodeInterface getChildLogicNodeAt(int childIndex);

    public FilterLogicBaseNodeInterface getParentLogicNode();

    /**
     * Removes the references this node holds to other objects.
     */
    public void dispose();
}
