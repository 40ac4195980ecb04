package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;

/**
 * A leaf of a filter logic tree that stands for a saved filter; its text is the
 * saved filter's label.
 */
public interface FilterReferenceNodeInterface extends FilterLogicBaseNodeInterface
{
}
