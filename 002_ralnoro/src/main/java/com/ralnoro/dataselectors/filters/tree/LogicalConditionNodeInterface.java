package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.ConditionalRelationType;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;

/**
 * A node that joins its children with AND or OR.
 */
public interface LogicalConditionNodeInterface extends FilterLogicBaseNodeInterface
{
    public ConditionalRelationType getLogicalCondition();

    public void setLogicalCondition(ConditionalRelationType condition);

    /**
     * Returns <code>true</code> when the user made this node (a group), <code>false</code>
     * when it only exists to hold the logic of its siblings.
     */
    public boolean isExplicitlyCreated();
}
