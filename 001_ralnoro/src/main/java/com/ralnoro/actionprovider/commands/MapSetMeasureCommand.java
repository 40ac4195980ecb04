/*
 * Changes which measure an OLAP map chart shows: execute swaps the current measure name in the
 * chart's crossing for the stored measure, requests a redraw without auto zoom, then disconnects
 * the ESRI map.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.util.Util;

import jakarta.servlet.http.HttpServletRequest;

/**
 * A command which will set the data shown on the map.<BR>
 * measure can be set as a command parameter.
 */
public class MapSetMeasureCommand  extends   BaseCommand
{
	private String measure;
	private Object mapViewer;
	
	/**
	 * Constructs a new command.
	 * @param name of the command.
	 */
	public MapSetMeasureCommand(String name)
	{
		super(name);
	}

	public void execute(Object context)
	{
		// A non-null viewer of another type makes this cast throw; null ends the command.
		OLAPESRIMapChart map = (OLAPESRIMapChart) getMapViewer();
		if (map == null)
			return;
		map.setRequest((HttpServletRequest)this.getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		try {
			// setMeasure catches its own exceptions, so the flags below are set even if the
			// crossing is unchanged.
			setMeasure(map, esriMap);
			map.setAutoZoom(false);
			map.setRedrawMap(true);
		} catch (Exception e) {
		}
		
				
		try	{
			// Runs whether or not the measure change succeeded.
			esriMap.disconnect();
			esriMap = null;
		}
		catch (Exception disconnectExc) {
		}
	}
	
	private void setMeasure(OLAPESRIMapChart map, ESRIMap myMap) {
		String[] crossing = null;
		
		try{
			crossing = map.getCrossing();
			TupleElementInterface measureElement= map.getOLAPUtil().getMeasureElement();
			String measureName = measureElement.getName();
			
			// replace the current measure in the crossing with the new one
			for (int i = 0; i < crossing.length; i++) {
				// Only the first match is replaced: crossing {"East", "Sales"} with current
				// measure "Sales" and measure "Cost" becomes {"East", "Cost"}; without a match it
				// is set back unchanged.
				if (Util.equal(crossing[i], measureName)) {
					crossing[i] =  measure;
					break;
				}
			}
			map.setCrossing(crossing);
		} catch (Exception e) {
		}		
	}

	public boolean isSupported(ActionSupportFilter actionFilter)
	{
		return true;
	}

	public int getCommandStatus(ActionSupportFilter filter)
	{
		return 0;
	}

	public Object getMapViewer() {
		return this.mapViewer;
	}
	public void setMapViewer(Object map) {
		this.mapViewer = map;
	}

	public String getMeasure() {
		return this.measure;
	}
	public void setMeasure(String measure) {
		this.measure = measure;
	}
}
