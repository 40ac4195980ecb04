/*
 * Zooms the map of a BaseESRIMapChart to its full extent, resets the chart to auto-zoom mode 0 and
 * flags a redraw. It then records a FULLEXTENTS event, with the chart as its source, through the
 * MapBaseCommand state. The map session is disconnected at the end in a separate try.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import jakarta.servlet.http.HttpServletRequest;

public class MapFullExtentsCommand extends MapBaseCommand 
{
	private Object mapViewer;
	
	public MapFullExtentsCommand(String name)
	{
		super(name);
	}

	public void execute(Object arg)
	{
		BaseESRIMapChart map = (BaseESRIMapChart)getMapViewer(); 
		if(map == null)
			return;
		
		map.setRequest((HttpServletRequest)getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		 try
		 {
			esriMap.zoomFullExtent();
		}
		catch(Exception e){}
		
		// These steps are outside the zoom's try, so the chart is reset and the event is recorded
		// even if zoomFullExtent throws.
		map.setAutoZoom(true);
		map.setMode(0);
		esriMap.resetMapDescription();
		map.resetToMap(esriMap);
		map.setRedrawMap(true);
		
		contentsChanged = true;
		
		eventInfo.clear();
		eventInfo.put("ESRIMAP","FULLEXTENTS");
		
		setEventSource(map);
		
		// Clean up back end session connection
		try
		{
			esriMap.disconnect();
			esriMap = null;
		}
		catch(Exception e){}
	}

	public boolean isSupported(ActionSupportFilter actionFilter)
	{
		return(true);
	}

	public int getCommandStatus(ActionSupportFilter filter)
	{
		return 0;	
	}	
	
	/**
	 * Method getMapViewer.
	 * @return Object
	 */
	public Object getMapViewer()
	{
			return mapViewer;
	}

	/**
	 * Method setMapViewer.
	 * @param mapViewer The mapViewer to set.
	 */
	public void setMapViewer(Object mapViewer)
	{
		this.mapViewer = mapViewer;
	}
}
