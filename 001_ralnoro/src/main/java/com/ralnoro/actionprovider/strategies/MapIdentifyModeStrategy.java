package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * The toolbar button that puts the map into identify mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapIdentifyModeStrategy extends BaseMapStrategy {

    public MapIdentifyModeStrategy() {
        this(false, null);
    }

    public MapIdentifyModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        image = "identify_default.gif";
        disabledImage = "identify_inactive.gif";
        rolloverImage = "identify_rollover.gif";
        activeImage = "identify_selected.gif";
        RB_KEY = "MapIdentifyModeStrategy.";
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
