package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;
import com.ralnoro.dataselectors.filters.ConditionalRelationType;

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

    public Object clone()
    {
        LogicalConditionNode copy = (LogicalConditionNode) super.clone();
        copy.logicalCondition = this.logicalCondition;
        copy.explicitlyCreated = this.explicitlyCreated;
        return copy;
    }

    public String toString()
    {
        return (logicalCondition == null) ? "" : logicalCondition.toString();
    }
}
