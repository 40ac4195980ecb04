package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into zoom out mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapZoomOutModeStrategy extends BaseMapModeStrategy {

    public MapZoomOutModeStrategy() {
        this(false, null);
    }

    public MapZoomOutModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("zoom_out", "MapZoomOutModeStrategy.", "mapViewer", swing, selectorActionUtil);
    }
}
