package com.ralnoro.dataselectors.filters;

import com.ralnoro.codepolicy.SASScope;

import java.util.List;

/**
 * <p>Title: SimpleFilterLogicTreeInterface</p>
 * <p>Description: <code>SimpleFilterLogicTreeInterface</code> is the base
 * interface managing the filter logic which encapsulates a filter object
 * and implements the logical connections between individual filters applied by
 * this object.  Once a <code>SimpleFilterLogicTreeInterface</code> has been
 * declared, adding filters to it represents a fundamental and complete
 * redefinition of the logic applied by the filter object.  An implementing
 * class encapsulates a particular filter object type and provides an immutable
 * interface to the Simple Filter Logic Tree Util utility routines.</p>
 */
@SASScope("ALL")
public interface SimpleFilterLogicTreeInterface {

    public final static String AND = "AND";
    public final static String OR  = "OR";

    /**
     * A factory method allowing creation of filter objects which can be
     * interpreted by this class.
     *
     * @param pos position at which the filter is to be interpreted
     * @param testNode logic node to be interpreted
     * @throws IndexOutOfBoundsException if the specified <code>pos</code> is
     * invalid.
     */
    public void addLeafAt(final int pos,
                          final FilterLogicTestNodeInterface testNode);


    /**
     * A factory method allowing creation of filter objects which can be
     * interpreted by this class.  Acts as a replacement mutator when replacing
     * the interpretation of one filter with another.
     *
     * @param pos position at which the filter is to be interpreted
     * @param testNode logic node to be interpreted
     * @return the previous logic node interpreted by this <code>index</code>, or
     * <code>null</code> if the operation fails
     * @throws IndexOutOfBoundsException if the specified <code>pos</code> is
     * invalid.
     */
    public FilterLogicTestNodeInterface
    setLeafAt(final int pos,
              final FilterLogicTestNodeInterface testNode);

    /**
     * Mutator removing a single filter
     *
     * @param pos position of the filter to be removed
     * @return the logic node interpreted by this <code>index</code>, or
     * <code>null</code> if the operation fails
     * @throws IndexOutOfBoundsException if the specified <code>pos</code> is
     * invalid.
     */
    public FilterLogicTestNodeInterface removeLeafAt(final int pos);

    /**
     * Accessor returning the single test node node located at the specified
     * position.
     *
     * @param pos position of the desired node
     * @return the upmost logic node at the specified <code>index</code>, or
     * <code>null</code> if no node is found
     * @throws IndexOutOfBoundsException if the specified <code>pos</code> is
     * invalid.
     */
    public FilterLogicTestNodeInterface getLeafAt(final int pos);

    /**
     * Accessor returning the currently active tree maintained by this object.
     *
     * @return a wrapper object to the root of the tree being interpreted by
     * this object, or <code>null</code> if the tree has not been initialized
     */
    public FilterLogicBaseNodeInterface getRoot();

    /**
     * Refreshes the internal list of leaves to parallel the underlying filter
     * logic node users interact with.  If committing changes, this method
     * should be used to regenerate the tree displayed to the user.
     */
    public void refreshNodeList();

    /**
     * Determines if the specified filter logic is fully interpreted by this
     * object, consisting entirely of nodes that were originally initialized by
     * this object.
     *
     * @return a result code indicating if the logic is fully understood
     */
    public boolean areAllNodesUnderstood();

    /** Retrieves a list of all test nodes fully interpreted by this object that
     * are currently part of the tree. The result has an empty list if all
     * test nodes present in the tree are unknown.
     */
    public List getUnderstoodTestNodeList();

    /**
     * Commits changes to the underlying filter object contained by this object.
     * This action will replace the underlying filter argument with the new
     * filter logic being maintained by this object.
     *
     * @return an indication of success of committing the changes made by the
     * list.
     */
    public boolean commitTree();

    /**
     * Cancels changes to the underlying filter object contained by this object.
     * This action will reload this object with the filter argument, discarding
     * any changes that might have been done to this object.
     */
    public void cancel(Object underlyingFilter);

    /**
     * A utility method which, given a particular major key object identifying a
     * variable or formula, finds the FilterItemInterface entry
     * (virtual or otherwise) that the filter object references in its
     * GUI-viewable form.
     *
     * @param key a major key representative of the target filter item
     * @return a <code>FilterItemInterface</code> encapsulating the specified
     * key
     */
    public FilterItemInterface findMatchingFilterItem(Object key);

    public Object getRootFilterItem();

    public boolean isLeafNegated(int i);

    public void setLeafNegated(int i, boolean bCheck);

    public String getLeafConditionalRelationType(int i);

    public void setLeafConditionalRelationType(int i, String andOrOr);

    public void splitGroup(int i);

    public void groupLeaves(int start, int end);

    public void moveLeafUp(int i);

    public void moveLeafDown(int i);

    public boolean isLeafGrouped(int i);

    public void clear();

    public int getFirstLeafInGroup(int i);

    public int getLastLeafInGroup(int i);

    public boolean canGroupLeaves(int firstLeaf, int lastLeaf);

    public SimpleFilterLogicTreeInterface copy();

    public SimpleFilterLogicTreeInterface copy(boolean removeRoot);

    public FilterLogicBaseNodeInterface setRoot(
        final FilterLogicBaseNodeInterface newRoot);

    public void add(SimpleFilterLogicTreeInterface filterLogicTree);

    public void add(FilterLogicBaseNodeInterface node);

}
