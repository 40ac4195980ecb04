/*
 * Describes one cascade: a driving item whose prompt controls a list of dependent items and a list
 * of dependent filters. Both lists are filled in call order and drop nulls and duplicates (by
 * equals) on add. getDependentItems hands out a copy, so callers cannot change the rule through
 * it. hasDependentItemFor looks a dependent item up by its prompt.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.CascadeRule;
import com.ralnoro.iquery.metadata.business.CascadeRuleItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A cascade: the prompt of the item drives the dependent items and filters.
 */
public class CascadeRuleImpl implements CascadeRule
{
    private final CascadeRuleItem _item;

    private final List _dependentItems = new ArrayList();

    private final List _dependentFilters = new ArrayList();

    public CascadeRuleImpl(CascadeRuleItem item)
    {
        _item = item;
    }

    public CascadeRuleItem getItem()
    {
        return _item;
    }

    public Collection getDependentItems()
    {
        // A copy: adding to or removing from the returned collection does not change the rule.
        return new ArrayList(_dependentItems);
    }

    public void addDependentItem(CascadeRuleItem item)
    {
        // contains uses equals, so an item equal to one already present is ignored.
        if (item != null && !_dependentItems.contains(item))
            _dependentItems.add(item);
    }

    /** True when a dependent item is for the prompt. */
    public boolean hasDependentItemFor(PromptDefinitionInterface prompt, PromptValuesInterface values)
    {
        for (Iterator it = _dependentItems.iterator(); it.hasNext();)
        {
            CascadeRuleItem item = (CascadeRuleItem) it.next();
            // Matches the same prompt object or one equal to it; a null prompt matches only a
            // dependent item whose prompt is null.
            if (item.getPrompt() == prompt || (item.getPrompt() != null && item.getPrompt().equals(prompt)))
                return true;
        }
        return false;
    }

    public void addDependentFilter(FilterItem filter)
    {
        if (filter != null && !_dependentFilters.contains(filter))
            _dependentFilters.add(filter);
    }

    public boolean containsDependentFilter(FilterItem filter)
    {
        // Compares with equals; because null filters are never added, asking about null gives
        // false.
        return _dependentFilters.contains(filter);
    }

    public String toString()
    {
        // Shows the driving item and its dependent items only, not the filters.
        return _item + " -> " + _dependentItems;
    }
}
