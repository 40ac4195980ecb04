/*
 * Pairs a resource key, used to look up a locale-dependent label, with a raw List of providers
 * that can be replaced after construction.
 */
package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;
import java.util.Locale;

@SASScope 
public class FilterElementProviderList
{
	private String resourceKey;
	private List   providerList; 
	
	/**
	 * The no-argument form leaves both the key and the list null.
	 */
	public FilterElementProviderList()                             { this(null, null);      }
	public FilterElementProviderList(String key, List list)
	{
		resourceKey = key;
		providerList = list;
	}
	
	public String getLabel() { return getLabel(null); }
	public String getLabel(Locale locale)
	{
		return RB.getStringResource(resourceKey, locale);
	}
	
	public List getProviderList() { return providerList; }
	public void setProviderList(List list) { providerList = list; }
}
