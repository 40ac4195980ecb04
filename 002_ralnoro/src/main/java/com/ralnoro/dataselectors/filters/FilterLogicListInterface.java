package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * A labelled list of filter test nodes.
 */
public interface FilterLogicListInterface
{
    public String getFilterListLabel();

    public String getFilterListDescription();

    /**
     * Returns the filter test nodes that make up this labelled list.
     */
    public List getFilterList();
}
