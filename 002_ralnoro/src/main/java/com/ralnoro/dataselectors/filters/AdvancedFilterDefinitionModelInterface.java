package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * This interface can be implemented by classes that provide 
 * additional properties associated with an extended FilterModel
 * that contain information and operations.
 * This interface does not define how the information is stored
 * but instead defines the property get/set protocol used to access
 * and manipulate the information.
 * 
 * @see SimpleFilterDefinitionModelInterface
 *
 */

@SASScope("ALL")
public interface AdvancedFilterDefinitionModelInterface extends SimpleFilterDefinitionModelInterface {
    
    /**
     * Returns whether the filter is an OLAP filter.
     * 
     * @return true if the filter is an OLAP Filter
     */
    boolean isOLAP();

}
