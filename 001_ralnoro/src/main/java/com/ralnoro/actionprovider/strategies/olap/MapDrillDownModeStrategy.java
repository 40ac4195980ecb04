package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.strategies.BaseMapStrategy;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * The toolbar button that puts the map into drill down mode. It has no command:
 * the map's menu factory gives it the script that switches the mode, and the
 * map shows its selected image while the mode is on.
 */
public class MapDrillDownModeStrategy extends BaseMapStrategy {

    public MapDrillDownModeStrategy() {
        this(false, null);
    }

    public MapDrillDownModeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        image = "drill_down_default.gif";
        disabledImage = "drill_down_inactive.gif";
        rolloverImage = "drill_down_rollover.gif";
        activeImage = "drill_down_selected.gif";
        RB_KEY = "MapDrillDownModeStrategy.";
        setSwing(swing);
        setUtilObject(selectorActionUtil);
    }

    protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);
        action.setReturnStatus(16);
    }

    /**
     * The mode needs an OLAP model: without one the action is returned
     * disabled.
     */
    public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
        return (filter.getAttribute("model") != null) ? 0 : 16;
    }
}
