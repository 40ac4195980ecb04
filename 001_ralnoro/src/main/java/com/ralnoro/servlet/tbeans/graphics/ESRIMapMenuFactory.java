/*
 * Builds menu bar entries for a map chart from an ActionList, turning known map-tool action types
 * into javascript: links that call a client-side object named from the chart id. populateMenuBar
 * walks the list once: it trims separators at both ends, passes nested lists and single actions to
 * the inherited getMenu methods, and then applies the chart's menu style to HTML menu bars. Each
 * call reads the chart's id and style map.
 */
package com.ralnoro.servlet.tbeans.graphics;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.servlet.tbeans.StyleMap;
import com.ralnoro.servlet.tbeans.menubar.BaseMenu;
import com.ralnoro.servlet.tbeans.menubar.BaseMenuBar;
import com.ralnoro.servlet.tbeans.menubar.html.BaseHTMLMenuBar;
import com.ralnoro.servlet.tbeans.util.html.ActionUIFactory;
import com.ralnoro.swing.util.Action;
import com.ralnoro.swing.util.ActionList;

import java.util.List;
import java.util.Map;

public class ESRIMapMenuFactory extends ActionUIFactory {
	/**
	 * Chart whose id prefixes the generated script calls and menu ids, and whose style map
	 * supplies the menu style.
	 */
	BaseESRIMapChart map;
	
	public ESRIMapMenuFactory(BaseESRIMapChart map) {
		this.map = map;
	}
	
	/**
	 * Leaves the chart unset, so it must be assigned before populateMenuBar reaches an Action
	 * entry or an HTML menu bar.
	 */
	public ESRIMapMenuFactory() {
		
	}
	/**
	 * Updates a menu bar, adding the buttons and menus represented
	 * by the specified ActionList.
	 * @param menuBar menuBar to update
	 * @param actionList the actionList to use
	 * @param encodeText true if url's, etc. in the produced text should be
	 *		  URI/URL encoded or false otherwise
	 * @param escapeAmpersand true if ampersand characters in the produced text
	 *		  should be escaped, or false otherwise
	 */
	public void populateMenuBar (BaseMenuBar menuBar, ActionList actionList, boolean encodeText, boolean escapeAmpersand)
	{
		// A null list adds no entries and applies no styles.
		if (actionList == null)
			return;
		
		List actions = actionList.getActions();
		
		// index of last relevant action, skipping trailing separators...
		int upper = actions.size() - 1;
		
		// Example: for [SEP, A, SEP, SEP, B, SEP], upper stops at 4 and lower at 1, so the loop
		// sees only A, SEP, SEP, B.
		while (upper >= 0 && actions.get (upper) == ActionList.SEPARATOR)
			upper--;
		
		// index of first relevant action, skipping leading separators...
		int lower = 0;
		
		while (lower <= upper && actions.get (lower) == ActionList.SEPARATOR)
			lower++;
		
		Object obj;
		Object lastAction = null;
		for (int index = lower; index <= upper; index++)
		{
			obj = actions.get (index);
			
			// A nested ActionList becomes a whole submenu built by getMenu rather than being
			// expanded here.
			if (obj instanceof ActionList)
			{
				menuBar.add (getMenu ((ActionList)obj, encodeText, escapeAmpersand));
			}
			else
			{
				if (obj instanceof Action) {
					BaseAction myAction = (BaseAction)obj;
					String actionType = 
						myAction.getActionType();
					// An action with a null type gets no menu entry at all; a type not listed
					// below still gets an entry but keeps its existing URL.
					if (actionType != null) {
						if (actionType.equals("DRILLDOWNMODE_ACTION")) {
							// For a chart id "m1" this stores "javascript:m1ESRIMap.setMode(0);",
							// so the client object's name is the chart id followed by "ESRIMap".
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(0);");
						} else if (actionType.equals("IDENTIFYMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(6);");
						} else if (actionType.equals("ZOOMINMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(2);");
						} else if (actionType.equals("ZOOMOUTMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(3);");
						} else if (actionType.equals("FULLEXTENTS_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setFullExtents();");	
						} else if (actionType.equals("PANMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(4);");
						}  else if (actionType.equals("EXPANDMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(7);");
						}  else if (actionType.equals("COLLAPSEMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(8);");
						}  else if (actionType.equals("SELECTMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(9);");
						}  else if (actionType.equals("RECTANGULARSELECTMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(13);");
						}  else if (actionType.equals("REPORTLINKINGMODE_ACTION")) {
							myAction.putValue("URL", "javascript:" + map.getId() + "ESRIMap.setMode(12);");
						}
						BaseMenu myMenu = getMenu((Action) obj, encodeText);
						// Prefixing with the chart id keeps menu ids distinct when several charts
						// share a page.
						myMenu.setId(map.getId() + (String)((Action)obj).getValue("actionType"));
						menuBar.add (myMenu);
					}
				} else if (obj == ActionList.SEPARATOR) {
					// Because lastAction is compared here, a run of separators adds only one "|",
					// and only HTML menu bars get separators.
					if (lastAction != ActionList.SEPARATOR)
					{ 
						if (menuBar instanceof BaseHTMLMenuBar) {
							((BaseHTMLMenuBar) menuBar).addSeparator("|");
						}
					}
				} 
			}
			lastAction = obj;
		}
		
		if (menuBar instanceof BaseHTMLMenuBar) {
			// The StyleMap stored on the action list is changed in place, so its four menu keys
			// end up holding the chart's MAPCOMPONENT_MENUSTYLE value.
			Map styleMap = (Map) actionList.getValue("StyleMap");
			if(styleMap == null)
				styleMap = new StyleMap();
			styleMap.put("MENU", map.getStyleMap().get("MAPCOMPONENT_MENUSTYLE"));
			styleMap.put("MENU_LINK", map.getStyleMap().get("MAPCOMPONENT_MENUSTYLE"));
			styleMap.put("MENU_DISABLED", map.getStyleMap().get("MAPCOMPONENT_MENUSTYLE"));
			styleMap.put("MENU_LINK_DISABLED", map.getStyleMap().get("MAPCOMPONENT_MENUSTYLE"));
			
			if(styleMap != null) ((BaseHTMLMenuBar) menuBar).setStyleMap(styleMap);
		}
	}	
}
