package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;

/**
 * A condition list is used in by a condition selector to give the user
 * the conditions which apply to the current object.
 */
@SASScope("ALL")
public interface FilterConditionListInterface 
{
	/**
	 * Returns the label for this list
	 * @return the label
	 */
	public String getConditionListLabel();
	
	/**
	 * Gets the list of condition objects
	 * @return the list
	 */
	public List getConditionList();
	
} // FilterConditionListInterface
