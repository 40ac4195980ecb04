/*
 * Holds a filter object with a label and a description, set once by the constructor and read only
 * through getters.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public class DefaultPersistentFilter implements PersistentFilterInterface
{
	protected Object filterObject;
	protected String label;
	protected String description;
	
	/**
	 * Arguments are stored as given, with no null checks.
	 */
	public DefaultPersistentFilter(Object item, String label, String desc)
	{
		filterObject = item;
		this.label = label;
		description = desc;
	}
	
	public String getLabel() { return label; }
	public String getDescription() { return description; }
	public Object getFilterObject() { return filterObject; }
}
