package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into select mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapSelectModeStrategy extends BaseMapModeStrategy {

    public MapSelectModeStrategy() {
        this(false, null);
    }

    public MapSelectModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("select", "MapSelectModeStrategy.", "mapViewer", swing, selectorActionUtil);
    }
}
