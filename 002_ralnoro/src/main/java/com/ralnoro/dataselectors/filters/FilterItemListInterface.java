package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;

@SASScope("ALL")
public interface FilterItemListInterface 
{
	/**
	 * Get the label for the list
	 */
	public String getFilterItemListLabel();
	
	/** 
	 * Return the list of filterable items. Returns <CODE>null</CODE>
	 * if there are no items in list.
	 */
	public List getFilterItemList();
	
} // FilterItemListInterface
