package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into identify mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapIdentifyModeStrategy extends BaseMapModeStrategy {

    public MapIdentifyModeStrategy() {
        this(false, null);
    }

    public MapIdentifyModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("identify", "MapIdentifyModeStrategy.", "mapViewer", swing, selectorActionUtil);
    }
}
