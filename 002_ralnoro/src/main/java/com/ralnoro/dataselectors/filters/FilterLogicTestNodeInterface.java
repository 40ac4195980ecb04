package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * A leaf of a filter logic tree: an item, its qualifiers, a condition and the values to test.
 */
public interface FilterLogicTestNodeInterface extends FilterLogicBaseNodeInterface
{
    public FilterItemInterface getFilterItem();

    public List getFilterItemQualifiers();

    public FilterConditionInterface getCondition();

    /**
     * The values the filter item is tested against under the condition.
     */
    public List getTestValuesList();
}
