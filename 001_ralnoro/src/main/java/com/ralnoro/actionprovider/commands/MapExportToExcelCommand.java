/*
 * Command bound to a map chart viewer; execute only attaches the servlet request to the chart. Its
 * enabled state depends solely on setFilterEnabled: getCommandStatus returns 0 when enabled and 16
 * otherwise.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import jakarta.servlet.http.HttpServletRequest;

public class MapExportToExcelCommand extends BaseCommand implements CommandStatusInterface {
	private Object mapViewer;
	protected boolean filterEnabled = false;
	
	public MapExportToExcelCommand(String name) {
		super(name);
	}

	public void execute(Object o) {
		// The viewer must be a BaseESRIMapChart or the cast throws, and a null viewer makes
		// execute return without effect.
		BaseESRIMapChart map = (BaseESRIMapChart) getMapViewer();
		if(map == null) return;
		map.setRequest((HttpServletRequest) getAttribute("request"));
		//todo: implement export to excel...
	}

	public boolean isSupported(ActionSupportFilter actionFilter) {
		return true;
	}
	
	/**
	 * filterEnabled starts false, so the command reports 16 until setFilterEnabled(true) is
	 * called.
	 */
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
