package com.ralnoro.models.itemlistmanager.tree;

import javax.swing.tree.TreeNode;

/**
 * A group of rows of an {@link ILMTree}: groups nest, the top group holding all rows.
 * An explicit group is one the user made; a negated group is negated as a whole.
 */
public class GroupInfo extends ILMTreeNode {
    private static final long serialVersionUID = 1L;

    public GroupInfo() {
        super();
    }

    public GroupInfo(boolean explicit, boolean negated) {
        super();
        isExplicit = explicit;
        isNegated = negated;
    }

    /** A group with the flags and logical condition of the given inner tree node. */
    public GroupInfo(ILMTreeNode node) {
        super(node);
    }

    /** The enclosing group, null for the top group. */
    public GroupInfo getParentGroup() {
        TreeNode parent = getParent();
        return parent instanceof GroupInfo ? (GroupInfo) parent : null;
    }

    public String toString() {
        return "Group[" + (isExplicit ? "explicit" : "implicit") + (isNegated ? ", negated" : "")
                + ", depth " + getLevel() + "]";
    }
}
