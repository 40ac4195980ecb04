package com.ralnoro.dataselectors.filters;

import java.util.List;
import java.util.Locale;

/**
 * A list of filterable items, each with its own filter model.
 */
public interface FilterableListModelInterface
{
    public List getFilterableItems();

    public FilterableItemInterface getFilterableItem(Object filterable);

    public boolean commitChanges();

    public void cancel();

    public void clearAll();

    public void clearFilter(int index);

    public Locale getLocale();

    public void setLocale(Locale locale);
}
