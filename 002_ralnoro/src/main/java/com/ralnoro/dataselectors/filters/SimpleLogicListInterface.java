package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;

/**
 * <p>Title: SimpleLogicListInterface</p>
 * <p>Description: <code>SimpleLogicListInterface</code> is the base interface
 * managing the filter logic which encapsulates a filter object
 * and implements the logical connections between individual filters applied by
 * this object.  Once a <code>SimpleLogicListInterface</code> has been
 * declared, adding filters to it represents a fundamental and complete
 * redefinition of the logic applied by the filter object.  An implementing
 * class encapsulates a particular filter object type and provides an immutable
 * interface to the Simple Filter Logic Tree Util utility routines.</p>
 */
@SASScope("ALL")
public interface SimpleLogicListInterface extends List {

    /**
     * @return the filter item list within this logic list which can provide
     *            Filter Items of interest.
     */
    public FilterItemListInterface getFilterItemList();


    /**
     * Commits changes to the underlying filter object contained by this object.  This action
     * will replace the underlying filter argument with the new filter logic being maintained by this
     * object.
     *
     * @return an indication of success of committing the changes made by the list
     */
    public boolean commitChanges();

    /**
     * Provides access to the underlying filter object, giving implementations the ability to
     * reinitialize the filter logic being represented.
     *
     * @return the filter object administered by this filter's internal representation of the
     *              filter logic
     */
    public Object getRootFilterObject();
}
