package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.commands.MapRectangularSelectCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import java.util.Locale;

/**
 * MapRectangularSelectStrategy is the Strategy which represents a map's
 * rectangularSelect action.
 *
 **/
public class MapRectangularSelectStrategy extends BaseMapStrategy {

    static final String RB_KEY = "MapRectangularSelectStrategy.";

    /**
     * Creates an MapRectangularSelectStrategy instance.
     */
    public MapRectangularSelectStrategy() {
        setSwing(false);
    }

    /**
     * Creates an MapRectangularSelectStrategy instance.
     *
     * @param swing A boolean that specifies whether a Swing based strategy
     * should be used.
     * @param selectorActionUtil The SelectorActionUtil.
     */
    public MapRectangularSelectStrategy(boolean swing,
					SelectorActionUtil selectorActionUtil) {
	setSwing(swing);
    }

    /**
     * Initializes the action attributes for this action.
     * 
     * @param action The Action whose attributes should be initialized.
     * @param areaType The type of area that rectangularSelect is to be used in.
     * @param locale The Locale.
     */
    protected void initializeActionAttributes(BaseAction action,
                                              String areaType, Locale locale) {

    	action.putValue("model",null);
        action.putValue("clickX",null);
        action.putValue("clickY",null);
        action.putValue("width",null);
        action.putValue("height",null);
        action.putValue("controlPressed",null);
        action.putValue("mapViewer",null);
        
        action.getAttributeDescriptor("model").setVisible(false);
        action.getAttributeDescriptor("mapViewer").setVisible(false);
        
        // Create the command.
        MapRectangularSelectCommand command = new MapRectangularSelectCommand("rectangularSelect");
        
        // Set the command into the action.
        action.setCommand(command);
        
    }

    /**
     * Used to initialize attributes.
     */
    protected void initialize() {
        super.initialize();

        addDynamicValueInfo("clickX",null, null);
        addDynamicValueInfo("clickY",null, null);
        addDynamicValueInfo("width",null, null);
        addDynamicValueInfo("height",null, null);
        addDynamicValueInfo("controlPressed",null, null);
        addDynamicValueInfo("mapViewer",null, null);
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
