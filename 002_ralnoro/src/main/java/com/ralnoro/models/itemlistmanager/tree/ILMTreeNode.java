package com.ralnoro.models.itemlistmanager.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of an item list manager tree. A leaf holds an item; an inner node holds the logical
 * condition (e.g. "AND") that joins its children. A node can be negated, and an inner node can
 * be an explicit group (one the user made, kept when the tree is rebuilt).
 */
public class ILMTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    public boolean isExplicit;
    public boolean isNegated;

    public ILMTreeNode() {
        super();
    }

    public ILMTreeNode(Object item, boolean negated) {
        super(item);
        isNegated = negated;
    }

    /** A node with the item and flags of <code>other</code> (not its children). */
    public ILMTreeNode(ILMTreeNode other) {
        super(other == null ? null : other.getItem());
        if (other != null) {
            isNegated = other.isNegated;
            isExplicit = other.isExplicit;
        }
    }

    public Object getItem() {
        return getUserObject();
    }

    public void setItem(Object item) {
        setUserObject(item);
    }

    public boolean isNegated() {
        return isNegated;
    }

    public void setNegation(boolean negated) {
        isNegated = negated;
    }

    public String toString() {
        return (isNegated ? "NOT " : "") + String.valueOf(getItem());
    }
}
