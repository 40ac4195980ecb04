package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapFilterSelectionsCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * MapFilterSelectionsStrategy is the Strategy which represents a map's
 * filter selections action.
 *
 **/
public class MapFilterSelectionsStrategy extends BaseMapStrategy {

    /**
     * Creates a MapFilterSelectionsStrategy instance.
     */
    public MapFilterSelectionsStrategy() {
        this(false, null);
    }

    /**
     * Creates a MapFilterSelectionsStrategy instance.
     *
     * @param swing A boolean that specifies whether a Swing based strategy
     * should be used. 
     */
    public MapFilterSelectionsStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        image = "filter_default.gif";
        disabledImage = "filter_inactive.gif";
        activeImage = "filter_default.gif";
        rolloverImage = "filter_rollover.gif";
        RB_KEY = "MapFilterSelectionsStrategy.";
		setSwing(swing);
    }

    /**
     * Sets the action attributes for the filter selections action and
     * registers the filter selections command.
     * 
     * @param action The Action to set the attributes into.
     * @param areaType The type of area containing the selection.
     * @param locale The Locale.
     */
    protected void initializeActionAttributes(BaseAction action,
                                              String areaType,
                                              Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);

        MapFilterSelectionsCommand command = new MapFilterSelectionsCommand("filterselections");
    	action.setCommand(command);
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
