package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * Base of the toolbar buttons that put the map into a mode (zoom in, pan,
 * select, drill down, ...). They have no command: the map's menu factory
 * gives them the script that switches the mode, and the map shows the
 * selected image while the mode is on. The action is returned disabled while
 * the filter lacks the attribute the mode works on.
 */
public abstract class BaseMapModeStrategy extends BaseMapStrategy {

    private final String requiredAttribute;

    /**
     * @param imagePrefix the images are the prefix with "_default.gif",
     * "_inactive.gif", "_rollover.gif" and "_selected.gif"
     * @param rbKey the prefix of the resource keys of the action's texts
     * @param requiredAttribute the filter attribute the mode works on
     * ("mapViewer", or "model" for the OLAP modes)
     */
    protected BaseMapModeStrategy(String imagePrefix, String rbKey, String requiredAttribute,
                                  boolean swing, SelectorActionUtil selectorActionUtil) {
        // Example: prefix "drill_down" gives "drill_down_default.gif", "drill_down_inactive.gif",
        // "drill_down_rollover.gif" and "drill_down_selected.gif".
        image = imagePrefix + "_default.gif";
        disabledImage = imagePrefix + "_inactive.gif";
        rolloverImage = imagePrefix + "_rollover.gif";
        activeImage = imagePrefix + "_selected.gif";
        RB_KEY = rbKey;
        this.requiredAttribute = requiredAttribute;
        setSwing(swing);
        setUtilObject(selectorActionUtil);
    }

    protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);
        action.setReturnStatus(ActionStatusKeysInterface.DISABLED);
    }

    /**
     * @return 0, or 16 (disabled) when the filter has no value of the
     * attribute the mode works on
     */
    public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
        // Replaces the base status: no command status is asked for. Any non-null value of the
        // attribute enables the action, and only null disables it.
        return (filter.getAttribute(requiredAttribute) != null)
            ? ActionStatusKeysInterface.ENABLED : ActionStatusKeysInterface.DISABLED;
    }
}
