package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.DefaultFilterLogicTestNode;
import com.ralnoro.dataselectors.filters.FilterLogicTestNodeInterface;
import com.ralnoro.dataselectors.filters.SimpleFilterLogicTreeInterface;

/**
 * Keeps the filters of a filter model: the tree of committed tests and a cursor on it.
 * The cursor is the index of a test of the tree, or -1 for the new test being
 * defined, which is kept apart until it is added.
 */
public class SelectionTreeDelegate
{
    protected SimpleFilterLogicTree selectionTree;
    protected FilterLogicTestNodeInterface newSelection;
    protected int cursor;

    public SelectionTreeDelegate()
    {
        selectionTree = new SimpleFilterLogicTree();
        newSelection = new DefaultFilterLogicTestNode();
        cursor = -1;
    }

    public SimpleFilterLogicTreeInterface getSelectionTree()
    {
        return selectionTree;
    }

    public void setSelectionCursor(int index)
    {
        if (index < -1 || index >= getSelectionCount()) {
            throw new IndexOutOfBoundsException("Selection cursor " + index + " (count " + getSelectionCount() + ")");
        }
        cursor = index;
    }

    public int getSelectionCursor()
    {
        return cursor;
    }

    public int getSelectionCount()
    {
        selectionTree.refreshNodeList();
        return selectionTree.getLeafCount();
    }

    /**
     * Returns the test at the cursor, or the new test when the cursor is -1.
     */
    public FilterLogicTestNodeInterface getSelection()
    {
        if (cursor < 0) {
            return newSelection;
        }
        return selectionTree.getLeafAt(cursor);
    }

    /**
     * Replaces the test at the cursor (the new test when the cursor is -1).
     */
    public void setSelection(FilterLogicTestNodeInterface node)
    {
        if (cursor < 0) {
            newSelection = (node == null) ? new DefaultFilterLogicTestNode() : node;
        }
        else if (node != null) {
            selectionTree.setLeafAt(cursor, node);
        }
    }

    /**
     * Adds a test at the end of the tree, joined by AND, and moves the cursor to it.
     */
    public boolean addSelection(FilterLogicTestNodeInterface node)
    {
        if (node == null) {
            return false;
        }
        selectionTree.addLeafAt(-1, node);
        cursor = selectionTree.getLeafCount() - 1;
        return true;
    }

    /**
     * Removes the test at the cursor; with the cursor at -1 the new test is emptied.
     */
    public void removeSelection()
    {
        if (cursor < 0) {
            newSelection = new DefaultFilterLogicTestNode();
        }
        else {
            selectionTree.removeLeafAt(cursor);
            cursor = Math.min(cursor, selectionTree.getLeafCount() - 1);
        }
    }

    public void clear()
    {
        clear(false);
    }

    /**
     * Empties the new test; unless <code>testNodeOnly</code>, also removes every test of the tree.
     */
    public void clear(boolean testNodeOnly)
    {
        newSelection = new DefaultFilterLogicTestNode();
        if (!testNodeOnly) {
            selectionTree.clear();
        }
        cursor = -1;
    }

    public Object getRootFilterObject()
    {
        return selectionTree.getRoot();
    }

    public boolean commitChanges()
    {
        return selectionTree.commitTree();
    }

    /**
     * Restores the tree as it was at the last commit.
     */
    public void cancel()
    {
        selectionTree.cancel(null);
        newSelection = new DefaultFilterLogicTestNode();
        cursor = -1;
    }
}
