package com.ralnoro.dataselectors.filters;

/**
 * A saved filter: the filter object with a label and a description.
 */
public interface PersistentFilterInterface
{
    public String getLabel();

    public String getDescription();

    /**
     * The saved filter itself; the label and description only describe it.
     */
    public Object getFilterObject();
}
