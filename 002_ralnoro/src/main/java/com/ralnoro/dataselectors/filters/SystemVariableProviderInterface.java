package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;

/**
 * <p>Title: SystemVariableProviderInterface</p>
 * <p>Description: A <code>SystemVariableProviderInterface</code> is responsible
 * for interpreting a system-wide property class at a particular application
 * level.  Each <code>SystemVariableProviderInterface</code> should have an associated
 * <code>SystemVariableInterface</code> initialized, and this managing object
 * determines what to do with that variable.  This managing object is also responsible
 * for determining whether as system variable can be processed or not based on
 * its criteria, and if so, how, from the source specified by this system property.</p>
 * <p>This is an generic interface, allowing each
 * information delivery system to interpret the <code>SystemVariableProviderInterface</code>
 * as specific types of database-specific system variable keywords.  It remains
 * outside the scope of this interface to determine if providers customize this
 * variable in terms of scope during initialization.  It generally should be
 * assumed that each scope is managed by a new <code>SystemVariableProviderInterface</code>
 */
@SASScope
public interface SystemVariableProviderInterface {
    /**
     * Determines if a particular property referenced by a filter value should be interpreted by
     * this provider
     *
     * @param filterValue the value enclosed by a filter's EQUALS or NOT EQUALS expression
     * @return an indication if this filter should be pooled for interpretation by this provider
     */
    public boolean isSystemVariableValue(Object filterValue);

    /**
     * Initiates the translation of a system variable provided as a <code>SystemVariableInterface</code>
     * if this value is in the proper form that matches the underlying <code>InfoSource</code>
     * represented by this <code>SystemVariableProvider</code>.
     *
     * @param filterValue the value to process
     * @return a List of real values that should be processed in accordance with this system variable
     * @throws FilterException if it is determined that the property has failed initialization
     */
    public List getSystemVariableValueList(Object filterValue) throws FilterException;
}
