package com.ralnoro.dataselectors.filters;

/**
 * An item (a measure, a column, a level) that a filter model can filter.
 */
public interface FilterableItemInterface
{
    public String getLabel();

    public String getDescription();

    public AdvancedFilterModelInterface getFilterModel();

    public Object getFilterableItem();

    /**
     * Removes the filter defined for this item.
     */
    public void clearFilter();
}
