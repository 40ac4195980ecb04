package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * The toolbar button that puts the map into zoom in mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapZoomInModeStrategy extends BaseMapStrategy {

    public MapZoomInModeStrategy() {
        this(false, null);
    }

    public MapZoomInModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        image = "zoom_in_default.gif";
        disabledImage = "zoom_in_inactive.gif";
        rolloverImage = "zoom_in_rollover.gif";
        activeImage = "zoom_in_selected.gif";
        RB_KEY = "MapZoomInModeStrategy.";
        setSwing(swing);
        setUtilObject(selectorActionUtil);
    }

    protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);
        action.setReturnStatus(16);
    }

    /**
     * The mode works on a map: without a map viewer the action is returned
     * disabled.
     */
    public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
        return (filter.getAttribute("mapViewer") != null) ? 0 : 16;
    }
}
