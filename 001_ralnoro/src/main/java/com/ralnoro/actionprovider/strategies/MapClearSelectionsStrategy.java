package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapClearSelectionsCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * MapClearSelectionsStrategy is the Strategy which represents a map's
 * clear selections action.
 *
 **/
public class MapClearSelectionsStrategy extends BaseMapStrategy {
    /**
     * Creates a MapClearSelectionsStrategy instance.
     */
    public MapClearSelectionsStrategy() {
        this(false, null);
    }

    /**
     * Creates a MapClearSelectionsStrategy instance.
     *
     * @param swing A boolean that specifies whether a Swing based strategy
     * should be used. 
     */
    public MapClearSelectionsStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        image = "filter_clear_default.gif";
        disabledImage = "filter_clear_inactive.gif";
        rolloverImage = "filter_clear_rollover.gif";
        RB_KEY = "MapClearSelectionsStrategy.";
		setSwing(swing);
    }

    /**
     * Sets the action attributes for the clear selections action and
     * registers the clear selections command.
     * 
     * @param action The Action to set the attributes into.
     * @param areaType The type of area containing the selection.
     * @param locale The Locale.
     */
    protected void initializeActionAttributes(BaseAction action,
                                              String areaType,
                                              Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);

        action.setCommand(new MapClearSelectionsCommand("clearselections"));
        action.setReturnStatus(16);
    }

    /**
     * Used to initialize attributes.
     */
    protected void initialize() {
        super.initialize();
        
        addDynamicValueInfo("mapViewer", null, null, null);
    }
}
