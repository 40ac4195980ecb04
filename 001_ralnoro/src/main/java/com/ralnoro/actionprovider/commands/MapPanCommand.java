/*
 * Pans the map of a BaseESRIMapChart to a rectangle built from a click point plus a width and
 * height. It then stores the new map extents on the chart and records a PAN event with the chart
 * as source. Unlike the full-extents command, it turns auto-zoom off and uses mode 4. The map
 * session is disconnected afterwards in its own try.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import jakarta.servlet.http.HttpServletRequest;

public class MapPanCommand extends MapBaseCommand
{
	private int clickX;
	private int clickY;	
	private int width;
	private int height;	
	private Object mapViewer;
	
	public MapPanCommand(String name)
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
			// The second corner is the click point offset by width and height. For example, clickX
			// 10, clickY 20, width 100 and height 50 give pan(10, 20, 110, 70).
			esriMap.pan(clickX,clickY,clickX+width,clickY+height);
      		map.setAutoZoom(false);	
			map.setMode(4);
			esriMap.resetMapDescription();
			map.resetToMap(esriMap);
			map.setRedrawMap(true);
			map.setMapExtents(esriMap.getMapExtents());
			
			// The change flag and the event are set only when every step above succeeded. An
			// exception skips them, and no PAN event is recorded.
			contentsChanged = true;
			
			eventInfo.clear();
			eventInfo.put("ESRIMAP","PAN");
			
			setEventSource(map);
		}
		catch(Exception e){}
		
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
	
	public int getClickX()
	{
		return clickX;
	}

	public int getClickY()
	{
		return clickY;
	}

	public void setClickX(int clickX)
	{
		this.clickX = clickX;
	}

	public void setClickY(int clickY)
	{
		this.clickY = clickY;
	}
	
	public int getHeight()
	{
		return height;
	}

	public void setHeight(int i)
	{
		height = i;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int i)
	{
		width = i;
	}

}
