package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.DefaultFilterLogicNotNode;

import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

/**
 * The NOT node of a filter logic tree.
 */
public class NotNode extends DefaultFilterLogicNotNode implements NotNodeInterface
{
    public NotNode()
    {
        super();
    }

    /**
     * Creates a copy of another NOT node, without its child.
     */
    public NotNode(NotNodeInterface other)
    {
        super();
        setUserObject(other.getUserObject());
        setFilterLabel(other.getFilterLabel());
        setFilterDescription(other.getFilterDescription());
    }

    /** A copy that still lists the child, as LogicalConditionNode.clone() does. */
    public Object clone()
    {
        NotNode copy = (NotNode) super.clone();
        copy.children = (children == null) ? null : new Vector(children);
        return copy;
    }

    public void insert(MutableTreeNode child, int index)
    {
        super.insert(child, LogicalConditionNode.placeOfCopy(this, children, index));
    }

    public String toString()
    {
        return "NOT";
    }
}
