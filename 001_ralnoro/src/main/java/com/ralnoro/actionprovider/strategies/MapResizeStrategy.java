package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapResizeCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * MapResizeStrategy is the Strategy which represents a map's resize action.
 *
 **/
public class MapResizeStrategy extends BaseActionStrategy {
    
 
    /**
     * Creates an MapResizeStrategy instance.
     */
    public MapResizeStrategy() {
        setSwing(false);
    }

    /**
     * Creates an MapResizeStrategy instance.
     *
     * @param swing A boolean that specifies whether a Swing based strategy
     * should be used.
     * @param selectorActionUtil The SelectorActionUtil.
     */
    public MapResizeStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
	setSwing(swing);
    }

    /**
     * Sets the action attributes for the resize action.
     *
     * @param action The Action to set the attributes into.
     * @param areaType The type of area containing the axis.
     * @param locale The Locale.
     */
    protected void initializeActionAttributes(BaseAction action,
                                              String areaType,
                                              Locale locale) {
        
        action.putValue("mapViewer", null);
        action.putValue("resizedColumns", null);
        
        action.getAttributeDescriptor("resizedColumns").setVisible(false);
        action.getAttributeDescriptor("mapViewer").setVisible(false);
        
        action.setCommand(new MapResizeCommand());

    }
    
    /**
     * Used to initialize attributes.
     */
    protected void initialize() {
        super.initialize();
        
        addDynamicValueInfo("resizedColumns", null, null, null);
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
}
