package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into pan mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapPanModeStrategy extends BaseMapModeStrategy {

    public MapPanModeStrategy() {
        this(false, null);
    }

    public MapPanModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("pan", "MapPanModeStrategy.", "mapViewer", swing, selectorActionUtil);
    }
}
