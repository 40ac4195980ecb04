package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into zoom in mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapZoomInModeStrategy extends BaseMapModeStrategy {

    public MapZoomInModeStrategy() {
        this(false, null);
    }

    public MapZoomInModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("zoom_in", "MapZoomInModeStrategy.", "mapViewer", swing, selectorActionUtil);
    }
}
