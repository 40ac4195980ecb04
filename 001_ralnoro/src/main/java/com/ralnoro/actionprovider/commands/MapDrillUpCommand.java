/*
 * Drills the map up using the first level name from MapOLAPUtil as the unique level name for the
 * inherited DrillUpCommand. getCommandStatus fills the same parameter and the OLAP model on the
 * command and as filter attributes before the inherited status check. Availability therefore
 * follows the map shown by the filter's OLAPESRIMapMenu viewer.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.olap.DrillUpCommand;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.servlet.tbeans.olapgraphics.html.MapOLAPUtil;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapMenu;

import jakarta.servlet.http.HttpServletRequest;

public class MapDrillUpCommand extends DrillUpCommand {
	private Object mapViewer;
	
	public MapDrillUpCommand(String name) {
		super(name);
	}
	public MapDrillUpCommand(String name, boolean transactionCommand) {
		super(name, transactionCommand);
	}
	
	/**
	 * No try block wraps the drill, so exceptions from super.execute or the map calls reach the
	 * caller before the disconnect step.
	 */
	public void execute(Object o) {
		OLAPESRIMapChart map = (OLAPESRIMapChart) getMapViewer();
		if(map == null) return;
		map.setRequest((HttpServletRequest) getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		setupDrillParms(map);
		super.execute(o);
		map.clearSelections(esriMap);
		map.setAutoZoom(true);
		map.setMode(0);
		map.setRedrawMap(true);
		try {
			esriMap.disconnect();
			esriMap = null;
		}catch(Exception e){
			//do nothing
		}
	}

	 public boolean isSupported(ActionSupportFilter actionFilter) {
		  return true;
	 }
    public int getCommandStatus(ActionSupportFilter filter) {
    	// The filter's viewer is cast to OLAPESRIMapMenu, so a viewer of any other type throws
    	// ClassCastException here.
    	OLAPESRIMapMenu mapMenu = (OLAPESRIMapMenu) filter.getViewer();
    	if (mapMenu != null){
    		OLAPESRIMapChart map = mapMenu.getMap();
    		if (map != null){ 
    			setupDrillParms(map);
    			try {
    				if (getUniqueLevelName() != null) filter.setAttribute("uniqueLevelName", getUniqueLevelName());
    				Object dm = map.getDataModel();
    				if (dm != null) {
    					// The data model is cast to ESRIMapOLAPDataModel, and its OLAP model is
    					// stored both on the filter and on this command.
    					filter.setAttribute("model", ((ESRIMapOLAPDataModel)dm).getModel());
    					setModel(((ESRIMapOLAPDataModel)dm).getModel());
    				}
    			}catch(AttributeSetException e){
    				e.printStackTrace();
    			}
    		}
    	}
        return super.getCommandStatus(filter);
    }
     
	/**
	 * Uses levelNames[0] when the array is non-empty and that entry is non-null, and null
	 * otherwise; for example, ["L1", "L2"] gives "L1". An exception leaves the level name
	 * unchanged.
	 */
	private void setupDrillParms(OLAPESRIMapChart map){
		try {
			MapOLAPUtil olapUtil = map.getOLAPUtil();
			String levelName = null;	
			String[] levelNames = olapUtil.getLevelNames();
			if (levelNames != null && levelNames.length >0 && levelNames[0] != null)
				levelName = levelNames[0];
			super.setUniqueLevelName(levelName);
		}catch(Exception el){
			
		}
	}

	public Object getMapViewer() {
		return mapViewer;
	}
	
	public void setMapViewer(Object mapViewer) {
		this.mapViewer = mapViewer;
	}

}
