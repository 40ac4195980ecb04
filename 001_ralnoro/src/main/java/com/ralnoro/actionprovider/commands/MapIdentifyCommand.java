/*
 * Holds a map chart and a clicked x/y position, both set through accessors. execute returns at
 * once when no chart is set; otherwise it only passes the current request to the chart. The click
 * coordinates are not read in execute.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import jakarta.servlet.http.HttpServletRequest;

public class MapIdentifyCommand extends BaseCommand
{
	private int clickX;
	private int clickY;	
	private Object mapViewer;
	
	public MapIdentifyCommand(String name)
	{
		super(name);
	}

	public void execute(Object arg)
	{
		BaseESRIMapChart map = (BaseESRIMapChart)getMapViewer(); 
		if(map == null)
			return;
		
		map.setRequest((HttpServletRequest)getAttribute("request"));
	}

	public boolean isSupported(ActionSupportFilter actionFilter)
	{
		return(true);
	}

	/**
	 * The status is 0, and isSupported is true, for every filter, so neither depends on the chart
	 * or the click.
	 */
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
}
