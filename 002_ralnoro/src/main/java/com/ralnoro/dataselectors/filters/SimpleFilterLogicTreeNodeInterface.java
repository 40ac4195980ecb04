package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

/**
 * <p>Title: SimpleFilterLogicTreeNodeInterface</p>
 * <p>Description: <code>SimpleFilterLogicTreeNodeInterface</code> is the base
 * interface defining the nodes of logic that represent an instantiation of the
 * filter object.  Each individual <code>SimpleFilterLogicTreeInterface</code>
 * instantiation manages both filter-specific and tree-specific node
 * implementations.</p>
 */
@SASScope("ALL")
public interface SimpleFilterLogicTreeNodeInterface {

    public String getLogicalCondition();

    public void setLogicalCondition(final String id);

    public void removeNode();

    // Accessor to the native filter representation of this node.
    public Object getNativeFilter();

    public SimpleFilterLogicTreeNodeInterface getLeftChild();

    public SimpleFilterLogicTreeNodeInterface getRightChild();

    public SimpleFilterLogicTreeNodeInterface getParent();

    public FilterLogicTestNodeInterface getTestNode();

    public boolean isLeaf();

    public boolean isNegated();

    public boolean isUnderstood();


}
