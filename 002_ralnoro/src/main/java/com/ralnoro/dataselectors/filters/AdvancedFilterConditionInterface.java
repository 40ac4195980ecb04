package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * This interface defines the API for describing the filter conditions that can be applied 
 * to filter model data.
 * 
 * @see com.ralnoro.dataselectors.filters.FilterConditionInterface
 * 
 */
@SASScope("ALL")
public interface AdvancedFilterConditionInterface extends FilterConditionInterface {
    
    /**
     * Gets whether the selection component should allow, as an option, user specified value(s) and 
     * operation used against the values.  In contrast, many selection components represent a set
     * of pre-defined selections, typically displayed as a list, on which a user chooses.   
     * 
     * @return true if a selection component allows the filtering operation to be carried out by the 
     * selection component against a user specified set of value(s) 
     */
    public boolean isUserValueAllowed();
    
    /**
     * Returns whether a selection component should allow, as an option, it's data result set as a list 
     * of distinct values, with the filtering operation carried out through selections from the list.
     * 
     * @return true if a selection component's data can be presented as a list of distinct values
     */
    public boolean isValueListAllowed();    
    
}
