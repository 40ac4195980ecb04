package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.strategies.BaseMapModeStrategy;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into expand mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapExpandModeStrategy extends BaseMapModeStrategy {

    public MapExpandModeStrategy() {
        this(false, null);
    }

    public MapExpandModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("expand", "MapExpandModeStrategy.", "model", swing, selectorActionUtil);
    }
}
