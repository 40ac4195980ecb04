package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.commands.MapFullExtentsCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import java.util.Locale;

/**
 * MapFullExtentsStrategy is the Strategy which represents a map's
 * fullExtents action.
 *
 **/
public class MapFullExtentsStrategy extends BaseMapStrategy {

    /**
     * Creates a MapFullExtentsStrategy instance.
     */
    public MapFullExtentsStrategy() {
    	this(false, null);
    }

    /**
     * Creates an MapFullExtentsStrategy instance.
     *
     * @param swing A boolean that specifies whether a Swing based strategy
     * should be used. 
     */
    public MapFullExtentsStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        image = "reset_default.gif";
        disabledImage = "reset_inactive.gif";
        rolloverImage = "reset_rollover.gif";
        activeImage = "reset_rollover.gif";
		RB_KEY = "MapFullExtentsStrategy.";
		setSwing(swing);
    }
    
    /**
     * Sets the action attributes for the fullExtents action and registers
     * the fullExtents command.
     * 
     * @param action The Action to set the attributes into.
     * @param areaType The type of area containing the selection.
     * @param locale The Locale.
     */
    protected void initializeActionAttributes(BaseAction action,
                                              String areaType,
                                              Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);

        action.setCommand(new MapFullExtentsCommand("fullextents"));
    }

    /**
     * Used to initialize attributes.
     */
    protected void initialize() {
        super.initialize();
        
        addDynamicValueInfo("mapViewer", null, null, null);
    }

    /**
     * Gets the action status for this action.
     * 
     * @param action The Action whose attributes should be used in calculating
     * the action status.
     * @param filter The ActionSupportFilter.
     *
     * @return The action status. Will always be 0.
     */
    public int getActionStatus(BaseAction action, ActionSupportFilter filter) {        
    	return 0;
    }

    /**
     * Sets the action attributes for the action based upon the values present
     * in the ActionSupportFilter. For HTTP actions the id of the ESRI map
     * component is also stored.
     * 
     * @param action The Action to set the attributes into.
     * @param filter The ActionSupportFilter.
     */
    public void setActionAttributes(BaseAction action,
                                    ActionSupportFilter filter) {

    	super.setActionAttributes(action, filter);

        if (action instanceof HttpAction) {
            HttpAction httpAction = (HttpAction)action;
            BaseESRIMapChart esriMapChart = (BaseESRIMapChart) httpAction.getAttribute("mapViewer");
            String esriComponent = esriMapChart.getId() + "ESRIMap";
        
            action.putValue("esriComponent", esriComponent);
        }
    }
}
