/*
 * Clears the selections on the map chart held as the viewer, resets the map description and
 * redraws, then records a CLEARSELECTIONS event with the chart as its source. The command reports
 * itself enabled only after setFilterEnabled(true).
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import jakarta.servlet.http.HttpServletRequest;

public class MapClearSelectionsCommand extends MapBaseCommand implements CommandStatusInterface{
	private Object mapViewer;
	protected boolean filterEnabled = false;
	
	public MapClearSelectionsCommand(String name) {
		super(name);
	}

	/**
	 * Returns at once when no viewer is set. Failures in the reset block are swallowed, and the
	 * map connection is disconnected afterwards whether or not the reset succeeded.
	 */
	public void execute(Object o) {
		BaseESRIMapChart map = (BaseESRIMapChart) getMapViewer();
		if(map == null) return;
		map.setRequest((HttpServletRequest) getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		try {
			map.clearSelections(esriMap);
			map.setAutoZoom(false);
			map.setMode(9);
			esriMap.resetMapDescription();
			map.resetToMap(esriMap);
			map.setRedrawMap(true);
			contentsChanged = true;
			// The event map is emptied before the single entry is put, so it carries only this
			// command's key.
			eventInfo.clear();
			eventInfo.put("ESRIMAP", "CLEARSELECTIONS" );
			setEventSource(map);
		}catch(Exception e){
		}
		try {
			esriMap.disconnect();
			esriMap = null;
		}catch(Exception e){
			//if this throws an exception -- don't worry about it
		}
	}

	public boolean isSupported(ActionSupportFilter actionFilter) {
		return true;
	}
	
	public int getCommandStatus(ActionSupportFilter filter) {
		if(filterEnabled)
			return 0;
		else
			return 16;		//grayed out
	}	
	
	public Object getMapViewer() {
		return mapViewer;
	}

	public void setMapViewer(Object mapViewer) {
		this.mapViewer = mapViewer;
	}
	
	public void setFilterEnabled(boolean b){
		this.filterEnabled = b;
	}
}
