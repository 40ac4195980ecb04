/*
 * Zooms a map viewer to a dragged rectangle. execute puts the rectangle held in the
 * clickX/clickY/width/height fields into normal form, zooms the ESRI map to it, and copies the new
 * map state and extents back to the chart. It then marks the chart for redraw, sets its mode and
 * records a ZOOMIN event. Those last steps run even when the rectangle has zero width or height.
 * The map connection is disconnected at the end whether or not the zoom threw.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import jakarta.servlet.http.HttpServletRequest;

/**
 * A Command which handle zoom-in action from map viewer.<BR>
 * As a map/location selecting instruction. It usually be called from map viewer.<BR>
 */
public class MapZoomInCommand extends MapBaseCommand
{
	private int clickX;
	private int clickY;
	private int width;
	private int height;
	private Object mapViewer;

	/**
	 * Constructs a command handle the zoom-in action from map viewer.
	 * @param name of the command.
	 */
	public MapZoomInCommand(String name)
	{
		super(name);
	}

	public void execute(Object context)
	{
		BaseESRIMapChart map = (BaseESRIMapChart) getMapViewer();
		if (map == null)
			return;
		map.setRequest((HttpServletRequest)this.getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		try {
			// normalize a rectangle dragged towards the upper left
			if (width < 0) {
				// Example: clickX 100 with width -40 becomes clickX 60 with width 40, keeping the
				// span 60 to 100.
				clickX = clickX + width;
				width = 0 - width;
			}
			if (height < 0) {
				clickY = clickY + height;
				height = 0 - height;
			}
			// Only the zoom and the copying of extents depend on a non-empty rectangle; the steps
			// after this block run either way.
			if (width != 0 && height != 0) {
				esriMap.zoomTo(clickX, clickY, clickX + width, clickY + height);
				esriMap.resetMapDescription();
				map.resetToMap(esriMap);
				// Extents are read after the zoom, so the chart stores the zoomed area.
				map.setMapExtents(esriMap.getMapExtents());
			}
			map.setAutoZoom(false);		
			map.setRedrawMap(true);
			map.setMode(2);
			contentsChanged = true;
			eventInfo.clear();
			eventInfo.put("ESRIMAP", "ZOOMIN");
			super.setEventSource(map);	
		} catch (Exception e) {
		}
		
				
		// Reached even if zooming threw, since that exception is discarded.
		try	{
			esriMap.disconnect();
			esriMap = null;
		}
		catch (Exception disconnectExc) {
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

	public int getClickX() {
		return this.clickX;
	}
	
	public void setClickX(int clickX) {
		this.clickX = clickX;
	}
	
	public int getClickY() {
		return this.clickY;
	}
	
	public void setClickY(int clickY) {
		this.clickY= clickY;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
}
