package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;
import com.ralnoro.servlet.tbeans.olapgraphics.html.RB;

import java.util.Locale;

/**
 * MapPropertyStrategy is the Strategy which represents a map's
 * show property sheet action.
 *
 **/
public class MapPropertyStrategy extends BaseMapStrategy {

     /**
     * Creates a MapPropertyStrategy instance.
     */
    public MapPropertyStrategy() {
    	this(false, null);
    }

    /**
     * Creates a MapPropertyStrategy instance.
     *
     * @param swing A boolean that specifies whether a Swing based strategy
     * should be used. 
     */
    public MapPropertyStrategy(boolean swing, SelectorActionUtil selectorActionUtil) {
        image = "property_default.gif";
        disabledImage = "property_default.gif";
        rolloverImage = "property_rollover.gif";
		RB_KEY = "MapShowPropertySheetStrategy.";
		setSwing(swing);
    }
    
    /**
     * Sets the action attributes for the show property sheet action.
     * 
     * @param action The Action to set the attributes into.
     * @param areaType The type of area containing the selection.
     * @param locale The Locale.
     */
    protected void initializeActionAttributes(BaseAction action,
                                              String areaType,
                                              Locale locale) {
        super.initializeActionAttributes(action, areaType, locale);

        // No command is set for this action.

        action.putValue("selectorModel",null);
        action.putValue("model",null);
        action.putValue("crossing",null);
        action.putValue("geo",null);
        
        action.getAttributeDescriptor("crossing").setVisible(false);
        action.getAttributeDescriptor("geo").setVisible(false);
        action.getAttributeDescriptor("selectorModel").setVisible(false);
        action.getAttributeDescriptor("model").setVisible(false);

    }

    /**
     * Used to initialize attributes.
     */
    protected void initialize() {
        super.initialize();

        addDynamicValueInfo("mapViewer", null, null, null);
        addDynamicValueInfo("model", null, null, null);
        addDynamicValueInfo("crossing", null, null, null);
        addDynamicValueInfo("geo", null, null, null);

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
    
    /* (non-Javadoc)
     * @see com.ralnoro.actionprovider.strategies.BaseActionStrategy#getName(java.util.Locale)
     */
    public String getName(Locale locale) {
    	return RB.getStringResource(RB_KEY, "name.txt", locale);
    }
    
    public String getDescription(Locale locale) {
    	return RB.getStringResource(RB_KEY, "description.txt", locale);
    }
    
    public String getImageName() {    	
        return image;
    }
    
    public String getDisabledImageName() {    	
        return disabledImage;
    }
    
    public String getTitle(Locale locale) {
        return RB.getStringResource(RB_KEY,
                "property.txt", //NON-NLS
                locale);
    }
}
