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
    private final CascadeRuleItem m_item;

    private final List m_dependentItems = new ArrayList();

    private final List m_dependentFilters = new ArrayList();

    public CascadeRuleImpl(CascadeRuleItem item)
    {
        m_item = item;
    }

    public CascadeRuleItem getItem()
    {
        return m_item;
    }

    public Collection getDependentItems()
    {
        return new ArrayList(m_dependentItems);
    }

    public void addDependentItem(CascadeRuleItem item)
    {
        if (item != null && !m_dependentItems.contains(item))
            m_dependentItems.add(item);
    }

    /** True when a dependent item is for the prompt. */
    public boolean hasDependentItemFor(PromptDefinitionInterface prompt, PromptValuesInterface values)
    {
        for (Iterator it = m_dependentItems.iterator(); it.hasNext();)
        {
            CascadeRuleItem item = (CascadeRuleItem) it.next();
            if (item.getPrompt() == prompt || (item.getPrompt() != null && item.getPrompt().equals(prompt)))
                return true;
        }
        return false;
    }

    public void addDependentFilter(FilterItem filter)
    {
        if (filter != null && !m_dependentFilters.contains(filter))
            m_dependentFilters.add(filter);
    }

    public boolean containsDependentFilter(FilterItem filter)
    {
        return m_dependentFilters.contains(filter);
    }

    public String toString()
    {
        return m_item + " -> " + m_dependentItems;
    }
}
