package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

/**
 * The toolbar button that puts the map into report linking mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapReportLinkingModeStrategy extends BaseMapModeStrategy {

    public MapReportLinkingModeStrategy() {
        this(false, null);
    }

    public MapReportLinkingModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        super("report_link", "MapReportLinkingModeStrategy.", "mapViewer", swing, selectorActionUtil);
    }
}
