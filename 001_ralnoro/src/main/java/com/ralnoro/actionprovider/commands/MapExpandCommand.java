/*
 * Expands the OLAP member under a click on an ESRI map chart. Callers set the click coordinates
 * and the map viewer before calling execute. execute maps the clicked point to a tuple element and
 * hands it to the inherited expand logic. On success it clears the map's selections and flags it
 * for an auto-zoomed redraw, and it then disconnects the map.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.olap.ExpandCommand;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.servlet.tbeans.olapgraphics.html.MapOLAPUtil;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;

import jakarta.servlet.http.HttpServletRequest;

public class MapExpandCommand extends ExpandCommand {
	private int clickX;
	private int clickY;
	private Object mapViewer;
	
	public MapExpandCommand(String name) {
		super(name);
	}
	public MapExpandCommand(String name, boolean transactionCommand) {
		super(name, transactionCommand);
	}
	
	public void execute(Object o) {
		// The viewer must be an OLAPESRIMapChart. This cast sits outside the try blocks, so a
		// wrong type throws to the caller.
		OLAPESRIMapChart map = (OLAPESRIMapChart) getMapViewer();
		if(map == null) return;
		map.setRequest((HttpServletRequest) getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		try {
			// The inherited expand and the map reset run only when setupParms reports a usable
			// target.
			if (setupParms(clickX, clickY, map, esriMap)) {
				super.execute(o);
				map.clearSelections(esriMap);
				map.setAutoZoom(true);
				map.setRedrawMap(true);
				map.setMode(7);	
			}
		}
		catch(Exception e){
		}
		// Runs whether or not the expansion happened or threw.
		try {
			esriMap.disconnect();
			esriMap = null;
		}catch(Exception dconnException){
			//we can ignore this -- its just being pedantic
		}
	}

	 public boolean isSupported(ActionSupportFilter actionFilter) {
		  return true;
	 }
     public int getCommandStatus(ActionSupportFilter filter) {
        return super.getCommandStatus(filter);
     }
     
	/**
	 * Returns false when the click hits no mapped layer, when the lookup throws, or when the
	 * element has no children. Otherwise it copies the element, its level name and the model into
	 * the parent command.
	 */
	private boolean setupParms(int x, int y, OLAPESRIMapChart map, ESRIMap myMap){
		String[] layerAndField = null;
		try {
			layerAndField = myMap.selectLayerAndField(x,y, ((ESRIMapOLAPDataModel) map.getDataModel()).getLayerToFieldMap());
			if (layerAndField == null) return false;
		}catch (Exception e){
			return false;
		}
		MapOLAPUtil olapUtil = map.getOLAPUtil();
		// Element 0 is the layer name and element 1 is the feature's unique ID.
		String layer = layerAndField[0];
		String uniqueID = layerAndField[1];
		try {
			OLAPDataSetInterface dsi = olapUtil.getDataModel();
			// Returns true here without setting a tuple element on the parent command.
			if (dsi == null || !(dsi instanceof BusinessQueryProviderInterface)) return true;
			
			TupleElementInterface te = olapUtil.getTupleElement(layer,uniqueID );
			// only elements with children can be expanded
			if (te.getChildCount() > 0){
				String levelName = te.getUniqueLevelName();
			    super.setTupleElement(te);
			    super.setUniqueLevelName(levelName);
				super.setModel(dsi);
			}else{
				return false;
			}
		}catch(Exception el){
			
		}
		return true;
	}
	
	public Object getMapViewer() {
		return mapViewer;
	}
	
	public void setMapViewer(Object mapViewer) {
		this.mapViewer = mapViewer;
	}
	public int getClickX() {
		return clickX;
	}

	public void setClickX(int clickX) {
		this.clickX = clickX;
	}

	public int getClickY() {
		return clickY;
	}

	public void setClickY(int clickY) {
		this.clickY = clickY;
	}
}
