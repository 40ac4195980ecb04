/*
 * Extends DefaultFilterItem so that any user-supplied object, not only a String, can become a
 * filter value, and adds an optional provider list. The constructors only forward to the
 * superclass, passing null for both Object[] arguments where qualifiers or subitems are given.
 * BaseExpandedFilterSelectorModel.createUserValues calls createUserValue for each raw test value
 * of an expanded item.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

@SASScope
public class DefaultExpandedFilterItem extends DefaultFilterItem implements ExpandedFilterItemInterface 
{

    /**
     * Null until setFilterValueProviderList stores a list.
     */
    private FilterElementProviderList providerList;

    public DefaultExpandedFilterItem() 
    {
        super();
    }

    public DefaultExpandedFilterItem(String name) 
    {
        super(name);
    }

    public DefaultExpandedFilterItem(String name,
                                     FilterConditionListInterface conditions,
                                     boolean userEntry) 
    {
        super(name, conditions, userEntry);
    }

    public DefaultExpandedFilterItem(String name,
                                     FilterConditionListInterface conditions,
                                     boolean userEntry, 
                                     FilterItemListInterface subItems,
                                     boolean subItemSelectionRequired) 
    {
        // The two Object[] slots are passed as null and only the subitem list and its flag are
        // supplied.
        super(name, conditions, userEntry, (Object[]) null,
              (Object[]) null, subItems, subItemSelectionRequired);
    }

    public DefaultExpandedFilterItem(String name,
                                     FilterConditionListInterface conditions,
                                     boolean userEntry, 
                                     FilterQualifierListInterface qualifiers,
                                     boolean qualifierSelectionRequired)
    {
        super(name, conditions, userEntry, (Object[]) null,
              (Object[]) null, qualifiers, qualifierSelectionRequired);
    }

    public DefaultExpandedFilterItem(String name,
                                     FilterConditionListInterface conditions,
                                     boolean userEntry, 
                                     FilterQualifierListInterface qualifiers,
                                     boolean qualifierSelectionRequired, 
                                     FilterItemListInterface subItems,
                                     boolean subItemSelectionRequired) 
    {
        super(name, conditions, userEntry, (Object[]) null,
              (Object[]) null, qualifiers, qualifierSelectionRequired,
              subItems, subItemSelectionRequired);
    }

    /**
     * Keeps the raw object and uses its toString text as both the display and user value, with
     * type code 0 and a null format. For example, Integer 42 gives "42" twice and keeps 42 as the
     * raw value. The result is a new DefaultFilterValue and is never null, so the selector model
     * always replaces the entry.
     */
    @Override
    public FilterValueInterface createUserValue(Object userValue) 
    {
        // A null user value is shown as the text "null"
        String fv = userValue == null ? "null" : userValue.toString(); //$NON-NLS-1$
        Object uv = fv;
        int dtype = 0;

        Object fmt = null;

        return new DefaultFilterValue(userValue, fv, dtype, fmt, uv);
    }

    /**
     * Returns the FilterValueProviderList if specified that is used
     * to provide lists of values and/or formats for the value.
     */
    @Override
    public FilterElementProviderList getFilterValueProviderList() 
    {
        return providerList;
    }
    
    /**
     * Stores the reference as given; passing null clears it.
     */
    public void setFilterValueProviderList(FilterElementProviderList newVal) 
    {
        providerList = newVal;
    }
}
