package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.servlet.tbeans.dataselectors.html.RelationalMenuBar;
import com.ralnoro.servlet.tbeans.graphics.ESRIMapMenuFactory;
import com.ralnoro.servlet.tbeans.menubar.html.Menu;
import com.ralnoro.servlet.tbeans.menubar.html.SelectorMenuBar;
import com.ralnoro.servlet.tbeans.util.html.ActionUIFactory;
import com.ralnoro.servlet.util.ComponentPropertyManager;

import java.util.ArrayList;

public class ESRIMapMenu extends RelationalMenuBar {

	private ESRIMapChart map = null;
	
	/**
	 * Constructor for ESRIMapMenu
	 */
	public ESRIMapMenu() {
		setActionSupportType("RELATIONALESRIMAP_TOOLBAR_SUPPORT");
	}
	

	/**
	 * Add the geography and map attributes to the ActionSupportFilter.
	 *
	 * @param toolbarSupportFilter ActionSupportFilter to use
	 */
	protected void setFilterAttributes(ActionSupportFilter toolbarSupportFilter) {
		super.setFilterAttributes(toolbarSupportFilter);
		
		try {
			toolbarSupportFilter.setAttribute("geo", map.getGeoString());
			toolbarSupportFilter.setAttribute("mapViewer", map);
			Object dm = getMap().getDataModel();
			if(dm != null) 
				toolbarSupportFilter.setAttribute("model", ((ESRIMapTableDataModel) dm).getModel());
		} catch (AttributeSetException e) {
			e.printStackTrace();
		}
	}	
	  
	/**
	 * Build the menu
	 *
	 * @return	Menu
	 */
	public SelectorMenuBar buildMenuBar() {
		
		ActionSupportFilter menuBarFilter =
			getDefaultFilter(getActionSupportType(),
				"MAP_TOOLBAR_AREA");

		// set the filter attributes for the selector
		setFilterAttributes(menuBarFilter);

		// get an HTTPActionProvider and a list of allowable actions
		HttpActionProvider actionProvider=getActionProvider();

		ActionList selectorActions = getSelectorActions (menuBarFilter);

		if (selectorActions == null)
		   // The user may have no access, return.
		   return null;

		// is this the first time here?
		boolean setId = false;
		if (selectorMenubar == null)
		   setId = true;

		// OK use the most convenient
		// factory to render the menubar
	
		ActionUIFactory uiFactory = new ESRIMapMenuFactory(map);

		selectorMenubar =(SelectorMenuBar)uiFactory.getMenuBar
		   (selectorActions, selectorMenubar);

		// we must allow user to choose "id", but this works better for 
		//  JS event handlers.
		selectorMenubar.setId("ESRIMAP_TOOLBAR");
		
		if (setId) {
		   // since we just set the id and there was none before
		   // create a better tag
		   String defaultId=new StringBuffer().append(getId()).append("_").append
		      ("mb").toString();

		   selectorMenubar.setId(defaultId);
		}

		if (actionProvider != null)
		   actionProvider.returnActionList(selectorActions);

		// we did our best
		if (selectorMenubar == null)
			return null;

		selectorMenubar.setCellSpacing(0);
		selectorMenubar.setUseSpan(false);
		String left = getLeftImage();
		String right = getRightImage();
		String imageLocation = null;
		
		if (actionProvider != null)
			imageLocation = actionProvider.getImageLocation();
		
		if (imageLocation == null) {
			imageLocation =
				ComponentPropertyManager.getInstance(getRequest()).getImageLocation();
		}
			
		ArrayList mymenus = selectorMenubar.getMenus();
		Menu menu1 = (Menu)mymenus.get(0);
		if (left != null) {
			menu1.setLeftImage(imageLocation + left);
		}
		Menu lastmenu = (Menu)mymenus.get(mymenus.size() - 1);
		if (right != null) {
			lastmenu.setRightImage(imageLocation + right);
		}
		return selectorMenubar;

	}	 


	/**
	 * Get map.
	 * @return the map for this menubar
	 */
	public ESRIMapChart getMap() {
		return map;
	}

	/**
	 * Set the map for this menubar
	 * @param newMap 
	 */
	public void setMap(ESRIMapChart newMap) {
		map = newMap;
	}

}
