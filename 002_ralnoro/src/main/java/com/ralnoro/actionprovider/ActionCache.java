package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;

import java.util.ArrayList;

/**
 * This is a thin wrapper class around an array list.
 */
@SASScope
public class ActionCache
{
    private ArrayList actionLists = new ArrayList();

    /**
     * Creates a new <code>ActionCache</code> object.
     */
    public ActionCache()
    {

    }

    /**
     * Add an ActionList to this collection.
     *
     * @param actionList the ActionList to add.
     */
    public void add(ActionList actionList)
    {
        actionLists.add(actionList);
    }

    /**
     * Get an ActionList from this collection.
     *
     * @param index the index of the ActionList to get.
     *
     * @return the ActionList at the given index.
     */
    public ActionList get(int index)
    {
        return (ActionList) actionLists.get(index);
    }

    /**
     * Get the size of this collection.
     *
     * @return the size of this collection.
     */
    public int size()
    {
        return actionLists.size();
    }
}
