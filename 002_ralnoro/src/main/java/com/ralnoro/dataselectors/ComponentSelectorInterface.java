/*
 * Lets a selector be flagged, and later asked, whether it is a component.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface	ComponentSelectorInterface {

    public void setIsComponent(boolean flag);

    public boolean isComponent();
    
}
