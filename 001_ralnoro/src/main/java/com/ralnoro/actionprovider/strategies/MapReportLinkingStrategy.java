package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapReportLinkingCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * MapReportLinkingStrategy is the Strategy which represents a Map's
 * ReportLinking action.
 *
 **/
public class MapReportLinkingStrategy extends BaseMapStrategy {
    

    static final String RB_KEY = "MapReportLinkingStrategy.";

    /**
     * Default Constructor
     */
    public MapReportLinkingStrategy() {
        setSwing(false);
    }

    /**
     * Creates an MapReportLinkingStrategy instance.
     *
     * @param swing A boolean that specifies whether a Swing based strategy
     * should be used.
     * @param selectorActionUtil The SelectorActionUtil.
     */
    public MapReportLinkingStrategy(boolean swing,
                                SelectorActionUtil selectorActionUtil) {
        setSwing(swing);
    }

    /**
     * Initializes the action attributes for this action.
     * 
     * @param action The Action whose attributes should be initialized.
     * @param areaType The type of area that this action is to be used in.
     * @param locale The Locale.
     */
    protected void initializeActionAttributes(BaseAction action,
                                              String areaType, Locale locale) {

        action.putValue("model",null);
        action.putValue("clickX",null);
        action.putValue("clickY",null);
        action.putValue("mapViewer",null);
        
        action.getAttributeDescriptor("model").setVisible(false);
        action.getAttributeDescriptor("mapViewer").setVisible(false);
        
        // Create the command.
        MapReportLinkingCommand command = new MapReportLinkingCommand("reportLinking");
        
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
}
