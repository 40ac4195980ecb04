package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;

import java.util.Locale;

/**
 * Sets up the actions of one action type: their command and fixed values
 * when they are made, their dynamic values and their status each time they
 * are asked for.
 */
public interface ActionStrategyInterface {

    /**
     * Gives a newly made (default) action its command and its fixed values.
     * @param action the action
     * @param areaType the area the action is registered for
     * @param locale the locale of the labels
     */
    public void initializeAction(BaseAction action, String areaType, Locale locale);

    /**
     * @param action the default action
     * @param filter the context the action is asked for
     * @return the action status flags (0 when enabled)
     */
    public int getActionStatus(BaseAction action, ActionSupportFilter filter);

    /**
     * Sets the dynamic values of an action made for a request.
     * @param action the action (a copy of the default action)
     * @param filter the context the action is asked for
     */
    public void setActionAttributes(BaseAction action, ActionSupportFilter filter);
}
