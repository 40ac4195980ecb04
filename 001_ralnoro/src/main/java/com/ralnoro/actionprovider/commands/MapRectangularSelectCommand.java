/*
 * Handles a rectangle dragged on a map viewer. execute puts the drag rectangle in the
 * clickX/clickY/width/height fields into normal form, asks the ESRI map to select features inside
 * it on one layer, then flags the chart for redraw and records a RECTANGULARSELECT event. For OLAP
 * charts, getTopmostLayer picks the layer, which is the last of the chart's layer names; for other
 * charts the table data model supplies it. The viewer and rectangle must be set through the
 * setters before execute, and the map connection is disconnected at the end whether or not
 * selection succeeded.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.ESRIElement;
import com.ralnoro.servlet.tbeans.olapgraphics.html.MapOLAPUtil;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Command which handle the rectangular-selecting action from map viewer.<BR>
 * As a map/location selecting instruction. It usually be called from map viewer.<BR>
 */
public class MapRectangularSelectCommand   extends MapBaseCommand
{
	/**
	 * Drag origin; execute overwrites it with the upper-left corner when width or height is
	 * negative, so it can differ after execute.
	 */
	private int clickX;
	private int clickY;
	/**
	 * Signed extents of the drag; a negative value means the drag went left or up, and execute
	 * stores the absolute value back here.
	 */
	private int width;
	private int height;
	/**
	 * Only the value 1 becomes true in the flag passed to rectangularSelect; any other value means
	 * false.
	 */
	private int controlPressed;
	private Object mapViewer;
	
	/**
	 * Constructs a command handle the rectangular-selecting action from map viewer.
	 * @param name of the command.
	 */
	public MapRectangularSelectCommand(String name) {
		super(name);		
				
	}

	public void execute(Object context)
	{
		// The viewer must be a BaseESRIMapChart because of this cast; with no viewer set, execute
		// returns without touching the map.
		BaseESRIMapChart map = (BaseESRIMapChart) getMapViewer();
		if (map == null)
			return;
		map.setRequest((HttpServletRequest)this.getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		try {
			// normalize a rectangle dragged towards the upper left
			if (width < 0) {
				// Example: clickX 100 with width -40 becomes clickX 60 with width 40, so the
				// rectangle still spans 60 to 100.
				this.clickX = clickX + width;
				width = 0 - width;
			}
			if(height < 0) {
				clickY = clickY + height;
				height = 0 - height;
			}
			// A rectangle with zero width or height skips selection, redraw and the event
			// entirely, but the map is still disconnected below.
			if (width != 0 && height != 0) {
				select(clickX, clickY, controlPressed == 1 ? true : false, map, esriMap);
				map.setAutoZoom(false);
				map.setMode(13);
				esriMap.resetMapDescription();
				map.resetToMap(esriMap);
				map.setRedrawMap(true);
				contentsChanged = true;
				// Cleared first so entries from an earlier execute on this command do not remain
				// next to ESRIMAP=RECTANGULARSELECT.
				eventInfo.clear();
				eventInfo.put("ESRIMAP", "RECTANGULARSELECT");
				super.setEventSource(map);	
			}
		} catch (Exception e) {
		}
		
				
	    // Reached even when selection threw, because that exception is discarded above.
	    try	{
			esriMap.disconnect();
			esriMap = null;
		}
		catch (Exception disconnectExc) {
		}
	}
	
	/**
	 * Runs rectangularSelect with the corners (clickX, clickY) and (clickX+width, clickY+height)
	 * from the fields; for example 60, 20, width 40, height 30 gives (60,20) to (100,50). If no
	 * layer is found, showFilter is left as it was, and any exception is discarded.
	 */
	private void select(int x, int y, boolean control, BaseESRIMapChart map, ESRIMap myMap) {
		List valueList = new ArrayList(6);
		List descriptorList = new ArrayList(6);			
		
		try{
			String classifiedLayer= null;
			if (map instanceof OLAPESRIMapChart) 
				classifiedLayer = getTopmostLayer((OLAPESRIMapChart)map,  valueList, descriptorList);			
			else
				classifiedLayer =  ((ESRIMapTableDataModel)((ESRIMapChart)map).getDataModel()).getLayerName();
				
			int totalNumSelected = 0;
			if(classifiedLayer != null){
				totalNumSelected = myMap.rectangularSelect(clickX, clickY, clickX + width, clickY + height, control, classifiedLayer);	
				map.setShowFilter(totalNumSelected >= 1);
			}
		} catch(Exception e) {			
		}
	}
	
	/**
	 * Walks the chart's layer names, gathering the non-empty unique IDs of the elements on each
	 * layer, and returns the name at the last index. For example, three names leave i at 3, then
	 * 2, so layerNames[2] is returned; with no names, i becomes -1 and the result is null.
	 */
	private String getTopmostLayer(OLAPESRIMapChart map, List valueList, List descriptorList) throws Exception
	{
		MapOLAPUtil olapUtil = map.getOLAPUtil();
		Map layerMap = olapUtil.getLevelToLayerMap();		
		List elemList = olapUtil.getElements();
		String[] layerNames = map.getLayerNames(layerMap);
		ESRIElement e = null;
		int i =0;
		for(i = 0; i < layerNames.length; i++)
		{
			List l = new ArrayList(6);
			for(int k = 0; k < elemList.size(); k++){
				e = (ESRIElement) elemList.get(k);
				if(e.layer.equals(layerNames[i])){
					String tempStr = e.uniqueID;
					if(tempStr != null && tempStr.length() > 0) {
						l.add(tempStr);
						if(i == layerNames.length - 1){
						}					
					}
				}
			}		
		}
		i = i - 1;
		String topVisibleLayer = null;
		if(i < 0 || layerNames == null || layerNames.length < i-1)
			return topVisibleLayer;
		else
			topVisibleLayer = layerNames[i];
		return topVisibleLayer;
	}

	public boolean isSupported(ActionSupportFilter actionFilter)
	{
		return true;
	}

	public int getCommandStatus(ActionSupportFilter filter)
	{
		return 0;
	}

	/**
	 * Holds the chart the command acts on; execute casts it to BaseESRIMapChart.
	 */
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
	
	public int getControlPressed() {
		return this.controlPressed;
	}
	
	public void setControlPressed(int control) {
		this.controlPressed = control;
	}
}
