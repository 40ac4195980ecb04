package com.ralnoro.dataselectors.filters;

/**
 * A node that negates the result of its single child.
 */
public interface FilterLogicNotNodeInterface extends FilterLogicBaseNodeInterface
{
}
