package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * <p>Title: SimpleLogicListAdapterInterface</p> <p>Description: The
 * SimpleLogicListAdapterInterface provides a middle layer between the
 * SimpleLogicListInterface and whatever implementation of FilterLogicListInterface a
 * given filter object type generates.  <code>SimpleLogicListInterface</code> directly
 * mimics the behavior of <code>filterLogicList</code>.  This middle layer is
 * necessary so that it becomes possible to use a single LogicListInterface implementation
 * regardless of the underyling list implementation.</p>  <p>This interface
 * should never be used by GUI implementations.</p>
 */
@SASScope("ALL")
public interface SimpleLogicListAdapterInterface extends SimpleLogicListInterface {

    /**
     * Provides access to the public filter logic model implementation underlying
     * the given filter.
     *
     * @return filter logic list interpreted by this adapter, or <b>null</b> if
     * the adapter no longer an active state
     */
    public FilterLogicListInterface getFilterLogicList();
}
