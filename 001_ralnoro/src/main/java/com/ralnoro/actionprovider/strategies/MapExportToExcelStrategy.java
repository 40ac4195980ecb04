package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapExportToExcelCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

/**
 * Toolbar button used for exporting the map to Excel
 * 
 * NO NLS 
 *
 */
public class MapExportToExcelStrategy extends BaseMapStrategy {

	public MapExportToExcelStrategy() {
		// Defaults to a non-Swing strategy with no SelectorActionUtil.
		this(false, null);
	}
	/**
	 * @param swing Whether a Swing based strategy should be used.
	 * @param selectorActionUtil The SelectorActionUtil (not used).
	 */
	public MapExportToExcelStrategy(boolean swing,
			SelectorActionUtil selectorActionUtil) {
		// The enabled and disabled states use the same image.
		image = "ESRI_filter_clear.gif";
		disabledImage = "ESRI_filter_clear.gif";
		// Sets the inherited resource key prefix for this action's text lookups.
		RB_KEY = "MapExportToExcelStrategy.";
		setSwing(swing);
	}
	/* (non-Javadoc)
	 * @see com.ralnoro.actionprovider.strategies.BaseMapStrategy#initializeActionAttributes(com.ralnoro.actionprovider.BaseAction, java.lang.String, java.util.Locale)
	 */
	protected void initializeActionAttributes(BaseAction action,
			String areaType, Locale locale) {
		// Base attributes are set up first, then the command is set.
		super.initializeActionAttributes(action, areaType, locale);

		action.setCommand(new MapExportToExcelCommand("exporttoexcel"));
		action.setReturnStatus(16);

	}
	
	protected void initialize() {
		    super.initialize();
		    
		    // Only mapViewer is filled in dynamically for the export.
		    addDynamicValueInfo("mapViewer", null, null, null);
		}

}
