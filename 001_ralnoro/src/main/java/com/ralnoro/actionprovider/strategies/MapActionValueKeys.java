package com.ralnoro.actionprovider.strategies;

/**
 * The areas of the map viewers (the names of the constants are their values,
 * as the provider supports require) and the names of the values that the map
 * actions exchange with the map.
 */
public interface MapActionValueKeys {
    /** The map image. */
    public static final String MAP_AREA = "MAP_AREA";
    /** The map's toolbar. */
    public static final String MAP_TOOLBAR_AREA = "MAP_TOOLBAR_AREA";
    /** Actions of the map that are not on the map or the toolbar. */
    public static final String MAP_OTHER_AREA = "MAP_OTHER_AREA";
    /** The data values shown with the map. */
    public static final String DATA_VALUE_AREA = "DATA_VALUE_AREA";

    /** The map viewer (chart) the action works on. */
    public static final String MAP_VIEWER_KEY = "mapViewer";
    /** The data model of the map. */
    public static final String MODEL_KEY = "model";
    /** The x coordinate of the click on the map. */
    public static final String CLICK_X_KEY = "clickX";
    /** The y coordinate of the click on the map. */
    public static final String CLICK_Y_KEY = "clickY";
}
