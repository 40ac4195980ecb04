package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.DefaultFilterLogicNotNode;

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

    public String toString()
    {
        return "NOT";
    }
}
