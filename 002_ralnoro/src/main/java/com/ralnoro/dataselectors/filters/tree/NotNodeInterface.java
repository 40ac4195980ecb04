package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.FilterLogicNotNodeInterface;

/**
 * A node of a filter logic tree that negates its single child.
 */
public interface NotNodeInterface extends FilterLogicNotNodeInterface
{
}
