package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface FilterItemLookupInterface
{
	/**
	 * Does a lookup on the item.  If no item is found, then 
	 * null should be returned.
	 */
	public FilterItemInterface lookupFilterItem(Object item);
}
