package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;
import com.ralnoro.dataselectors.filters.ConditionalRelationType;

import java.util.List;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * An AND or OR node of a filter logic tree.
 */
public class LogicalConditionNode extends AbstractFilterLogicBaseNode implements LogicalConditionNodeInterface
{
    protected ConditionalRelationType logicalCondition;
    protected boolean explicitlyCreated;

    public LogicalConditionNode()
    {
        this(ConditionalRelationType.AND, false);
    }

    public LogicalConditionNode(ConditionalRelationType condition, boolean explicitlyCreated)
    {
        super();
        this.logicalCondition = (condition == null) ? ConditionalRelationType.AND : condition;
        this.explicitlyCreated = explicitlyCreated;
    }

    /**
     * Creates a copy of another AND/OR node, without its children.
     */
    public LogicalConditionNode(LogicalConditionNodeInterface other)
    {
        super(other);
        this.logicalCondition = other.getLogicalCondition();
        this.explicitlyCreated = other.isExplicitlyCreated();
    }

    public ConditionalRelationType getLogicalCondition()
    {
        return logicalCondition;
    }

    public void setLogicalCondition(ConditionalRelationType condition)
    {
        if (condition != logicalCondition) {
            Object old = logicalCondition;
            logicalCondition = condition;
            firePropertyChange("logicalCondition", old, condition);
        }
    }

    public boolean isExplicitlyCreated()
    {
        return explicitlyCreated;
    }

    public void setExplicitlyCreated(boolean explicitlyCreated)
    {
        this.explicitlyCreated = explicitlyCreated;
    }

    public boolean getAllowsChildren()
    {
        return true;
    }

    public boolean isLeaf()
    {
        return false;
    }

    /**
     * A copy that still lists this node's children, until a child added to it takes
     * the place of the first of them: DefaultFilterLogicTree.copy() walks them and
     * adds a copy of each.
     */
    public Object clone()
    {
        LogicalConditionNode copy = (LogicalConditionNode) super.clone();
        copy.logicalCondition = this.logicalCondition;
        copy.explicitlyCreated = this.explicitlyCreated;
        copy.children = (children == null) ? null : new Vector(children);
        return copy;
    }

    public void insert(MutableTreeNode child, int index)
    {
        super.insert(child, placeOfCopy(this, children, index));
    }

    /**
     * Where a child goes into a cloned node: in the place of the first child that
     * still belongs to the original node, which the clone gives up; else at <code>index</code>.
     */
    static int placeOfCopy(TreeNode node, List children, int index)
    {
        for (int i = 0; children != null && i < children.size(); i++) {
            if (((TreeNode) children.get(i)).getParent() != node) {
                children.remove(i);
                return i;
            }
        }
        return index;
    }

    public String toString()
    {
        return (logicalCondition == null) ? "" : logicalCondition.toString();
    }
}
