package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.strategies.BaseMapModeStrategy;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into collapse mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapCollapseModeStrategy extends BaseMapModeStrategy {

    public MapCollapseModeStrategy() {
        this(false, null);
    }

    public MapCollapseModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("collapse", "MapCollapseModeStrategy.", "model", swing, selectorActionUtil);
    }
}
