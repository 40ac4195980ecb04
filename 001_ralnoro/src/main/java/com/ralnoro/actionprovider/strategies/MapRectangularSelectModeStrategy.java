package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into rectangular select mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapRectangularSelectModeStrategy extends BaseMapModeStrategy {

    public MapRectangularSelectModeStrategy() {
        this(false, null);
    }

    public MapRectangularSelectModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("rectangular_select", "MapRectangularSelectModeStrategy.", "mapViewer", swing, selectorActionUtil);
    }
}
