/*
 * Selector model contract: gives the item-provider list, says whether values are quoted, and
 * checks a test node, which may throw FilterException.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

@SASScope
public interface ExpandedFilterSelectorModelInterface    
{
    public FilterElementProviderList getFilterItemProviderList();
    
    public boolean isQuotedValues();
    
    public boolean isValidFilter(FilterLogicTestNodeInterface testNode) throws FilterException;
}
