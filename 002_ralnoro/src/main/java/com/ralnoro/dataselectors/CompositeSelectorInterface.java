/*
 * Lets a selector hold child selectors, each stored and looked up by a string ID.
 */
package com.ralnoro.dataselectors;

import com.ralnoro.codepolicy.SASScope;

@SASScope("ALL")
public interface CompositeSelectorInterface {
    public void setComponentSelector(DataSelectorInterface selector, String ID);
    public DataSelectorInterface getComponentSelector(String ID);
}
