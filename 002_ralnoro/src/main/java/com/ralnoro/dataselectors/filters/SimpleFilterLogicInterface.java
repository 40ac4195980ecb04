package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * <p>Title: SimpleFilterLogicInterface</p>
 * <p>Description: The SimpleFilterLogicInterface interface is intended to be
 *  used in conjunction with a GUI to closely mimic the Query Builder's (DQE's)
 *  use of FilterLogicList.  This interface represents a filterLogicList with
 *  multiple leaves.  Its purpose is to replace the leaves of the logic tree
 *  (FilterTestNodes of certain types, as determined by the filterLogicList
 *  implementation) given filter objects, then represent the 'filterLogicList'
 *  for as long as the Query Builder object initiating the filter selector
 *  persists.</p>
 */
@SASScope("ALL")
public interface SimpleFilterLogicInterface extends FilterLogicListInterface {
    static final int ADD_AT_END = -1;

    // The following methods represent an interface to a Filter-Logic-List
    // paralleling many of FLL's leaf-based editing capabilities.  Only wrapper
    // or subclass implementations should provide access to the underlying FLL.
    public boolean isLeafGrouped(int index);
    public FilterLogicTestNodeInterface setLeaf(int index,
            FilterLogicTestNodeInterface newLeaf);
    public FilterLogicTestNodeInterface removeLeaf(int index);
    public boolean addLeaf(int index, FilterLogicTestNodeInterface newLeaf);
    public FilterLogicTestNodeInterface getLeaf(int index);
    public void setConditionalRelationType(int index,
                                           ConditionalRelationType andOrOr);
    public ConditionalRelationType getConditionalRelationType(int index);
    public void refreshFilterList();
    public void setLeafNegated(int start, boolean bCheckNegated);
    public boolean isLeafNegated(int index);
    public boolean canGroupLeaves(int fromIndex, int toIndex);
    public boolean groupLeaves(int fromIndex, int toIndex);
    public boolean splitOnMember(int index);
    public boolean moveLeafUp(int index);
    public boolean moveLeafDown(int index);
    public boolean isModifiable();
    public boolean isModified();
    public void clear();
    public int getLeafCount();
    public boolean setFilterObject(Object filter);
}
