package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.ActionSupportFilter;

/**
 * A provider support or strategy that makes a varying number of actions of
 * one type (one "Show column" action per hidden column, for instance).
 */
public interface DynamicActionCountInterface {

    /**
     * @param actionFilter the context the actions are asked for
     * @param actionType the action type
     * @return how many actions of the type to make; each is made with the
     * filter's action index set to 1, 2, ...
     */
    public int getActionCount(ActionSupportFilter actionFilter, String actionType);
}
