package com.ralnoro.actionprovider;

import com.ralnoro.entities.AttributeSetException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The context in which actions are asked for: which provider support
 * (action support type), which area of which viewer, and the attributes that
 * describe what was clicked (the table, the model, the row and column, ...).
 * The strategies and commands read these attributes to set up and enable
 * their actions.
 */
public class ActionSupportFilter {

    private String actionSupportType;
    private String areaType;
    private ActionProviderViewInterface viewer;
    private String viewerId;
    private boolean swing;
    private boolean poolingOn;
    private final Map attributes = Collections.synchronizedMap(new HashMap(11));
    private Map hiddenActionsMap;
    private int actionIndex = 1;
    private int listIndex = 1;
    private int delay;
    private Locale locale;
    private Collection validAreaValues;
    private Object[] argumentObjectArray;

    /**
     * Makes a filter for a Swing viewer.
     */
    public ActionSupportFilter(String actionSupportType, String areaType, ActionProviderViewInterface viewer) {
        this(actionSupportType, areaType, viewer, true);
    }

    /**
     * @param actionSupportType the key of the provider support that makes the actions
     * @param areaType the area of the viewer
     * @param viewer the viewer
     * @param swing whether the actions are for Swing (true) or the web (false)
     */
    public ActionSupportFilter(String actionSupportType, String areaType, ActionProviderViewInterface viewer, boolean swing) {
        this.actionSupportType = actionSupportType;
        this.areaType = areaType;
        this.viewer = viewer;
        this.swing = swing;
    }

    public String getActionSupportType() {
        return actionSupportType;
    }

    public void setActionSupportType(String actionSupportType) {
        this.actionSupportType = actionSupportType;
    }

    public String getAreaType() {
        return areaType;
    }

    public ActionProviderViewInterface getViewer() {
        return viewer;
    }

    /** @return the prefix of the ids of web actions */
    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public boolean isSwing() {
        return swing;
    }

    public void setSwing(boolean swing) {
        this.swing = swing;
    }

    /** @return whether the actions are taken from (and go back to) the provider's pools */
    public boolean isPoolingOn() {
        return poolingOn;
    }

    public void setPoolingOn(boolean poolingOn) {
        this.poolingOn = poolingOn;
    }

    /**
     * @param name the attribute name
     * @return the value, or null
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Sets an attribute; a null value removes it.
     */
    public void setAttribute(String name, Object value) throws AttributeSetException {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /**
     * @return action type to list of area types in which the action is hidden,
     * or null when the viewer decides through isActionVisible
     */
    public Map getHiddenActionsMap() {
        return hiddenActionsMap;
    }

    public void setHiddenActionsMap(Map hiddenActionsMap) {
        this.hiddenActionsMap = hiddenActionsMap;
    }

    /** @return the 1 based index of the action being made among the actions of its type */
    public int getActionIndex() {
        return actionIndex;
    }

    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setValidAreaValues(Collection validAreaValues) {
        this.validAreaValues = validAreaValues;
    }

    /**
     * @return the arguments with which the value methods (methods taking an
     * ActionSupportFilter) are invoked: this filter
     */
    public Object[] getArgumentObjectArray() {
        if (argumentObjectArray == null) {
            argumentObjectArray = new Object[] {this};
        }
        return argumentObjectArray;
    }
}
