/*
 * Adds setters to a filter test node, so an editor can replace its item, the item's qualifiers,
 * its condition and its test values.
 */
package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * A test node whose parts can be changed.
 */
public interface FilterLogicEditableTestNodeInterface extends FilterLogicTestNodeInterface
{
    public void setFilterItem(FilterItemInterface item);

    public void setFilterItemQualifiers(List qualifiers);

    public void setCondition(FilterConditionInterface condition);

    public void setTestValuesList(List values);
}
