package com.ralnoro.actionprovider;

/**
 * A viewer (table, map, menu bar, ...) that asks an action provider for its
 * actions. Order lists, overrides and custom actions are kept per viewer,
 * under the viewer's unique id.
 */
public interface ActionProviderViewInterface {

    /**
     * @return the key under which the provider keeps what belongs to this
     * viewer; by default the viewer itself
     */
    public default Object getUniqueId() {
        return this;
    }

    /**
     * Lets the viewer hide actions.
     * @param actionType the action type
     * @param areaType the area the actions are asked for
     * @return whether the action may be shown; by default true
     */
    public default boolean isActionVisible(String actionType, String areaType) {
        return true;
    }
}
