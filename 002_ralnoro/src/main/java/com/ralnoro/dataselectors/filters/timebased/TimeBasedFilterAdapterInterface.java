package com.ralnoro.dataselectors.filters.timebased;

import com.ralnoro.codepolicy.SASScope;

/**
 * An adapter interface to be optionally implemented by an OLAP provider
 * in order to optionally provide details of the current time based 
 * filter dimension in order to provide more descriptive labeling 
 * of the condition applied when representing this filter.
 */
@SASScope("ALL")
public interface TimeBasedFilterAdapterInterface {

	/**
	 * This method allows for reference to a derived object
	 * to specify which object a particular adapter is 
	 * providing information from.  As an example, 
	 * when a particular OLAP time dimension filter is 
	 * filtering a SAS OLAP cube, an instance of this
	 * adapter could be passed a TimeBasedLeveledFilter for conversion
	 * of the details of the applied filter into a 
	 * description of the current condition.
	 * @param aDataItemObject A derived object / wrapper
	 */
	public void setDataItem(Object aDataItemObject);
	
	/**
	 * Returns the particular data item object related
	 * to the current adapter
	 * @return The data item associated with this adapter
	 */
	public Object getDataItem();
		
}
