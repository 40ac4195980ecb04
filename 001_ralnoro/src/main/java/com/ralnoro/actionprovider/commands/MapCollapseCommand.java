/*
 * Collapses an OLAP expansion from a click on a map. The coordinates set through setClickX and
 * setClickY are resolved by ESRIMap.selectLayerAndField into a layer name and unique ID, and
 * MapOLAPUtil maps these to a tuple element. setupParms passes the element one position before it
 * in the same tuple, with that element's tuple, element and axis indexes and the data set, to the
 * inherited CollapseCommand before super.execute runs. The public collapse path edits the business
 * query instead: it removes the matching expand step found by isExpandPresent and refreshes the
 * query.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.olap.CollapseCommand;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.servlet.tbeans.olapgraphics.html.MapOLAPUtil;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

public class MapCollapseCommand extends CollapseCommand {
	private int clickX;
	private int clickY;
	private Object mapViewer;
	
	public MapCollapseCommand(String name) {
		super(name);
	}
	public MapCollapseCommand(String name, boolean transactionCommand) {
		super(name, transactionCommand);
	}
	
	/**
	 * The inherited collapse runs, and the map is cleared, set to auto-zoom and marked for redraw,
	 * only when setupParms finds a layer and field at the click. Exceptions are swallowed, and the
	 * map connection is disconnected afterwards in either case.
	 */
	public void execute(Object o) {
		OLAPESRIMapChart map = (OLAPESRIMapChart) getMapViewer();
		if(map == null) return;
		map.setRequest((HttpServletRequest) getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		try {
			boolean retVal = setupParms(clickX, clickY, map, esriMap);
			if (retVal){
			super.execute(o);
			map.clearSelections(esriMap);
			map.setAutoZoom(true);
			map.setRedrawMap(true);
			map.setMode(8);
		}
		}
		catch(Exception e){} 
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
	 * Returns false only when nothing lies at the click or the layer lookup throws. Once a layer
	 * is found it returns true even if the data model is not a BusinessQueryProviderInterface or
	 * setting the parameters throws, so super.execute then runs with the parameters the command
	 * already holds.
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
		// Index 0 of the lookup result is the layer name and index 1 the unique ID.
		String layer = layerAndField[0];
		String uniqueID = layerAndField[1];
		try {
			OLAPDataSetInterface dsi = olapUtil.getDataModel();
			if (dsi != null && dsi instanceof BusinessQueryProviderInterface) {
			    TupleElementInterface te = olapUtil.getTupleElement(layer,uniqueID );
			    TupleInterface ctuple = te.getTuple();
				// the element one level above the clicked one in the same tuple
				TupleElementInterface cte = ctuple.getElements(te.getTupleElementIndex()-1, 1)[0];
				// getElements(start, 1) yields a one-element array. For example, a clicked element
				// at index 2 gives the element at index 1, and that element becomes the collapse
				// target.
				super.setTupleElement(cte);
				super.setModel(dsi);
				super.setTupleIndex(new Integer(cte.getTuple().getTupleIndex()));
				super.setTupleElementIndex(new Integer(cte.getTupleElementIndex()));
				super.setAxisIndex (new Integer(cte.getTuple().getAxis().getAxisNumber()));
			}
		}catch(Exception el){
			
		}
		return true;
	}
	
	/**
	 * Resolves the click the same way as setupParms but collapses by editing the business query.
	 * It returns nothing, does nothing when no layer and field lie at the click, and lets lookup
	 * exceptions reach the caller.
	 */
	public void collapse(int x, int y, OLAPESRIMapChart map, ESRIMap myMap) throws Exception{
		String[] layerAndField = myMap.selectLayerAndField(x,y, ((ESRIMapOLAPDataModel) map.getDataModel()).getLayerToFieldMap());
		if (layerAndField != null) collapse(map.getOLAPUtil(), layerAndField[0], layerAndField[1]);
	}
		
	/**
	 * Returns true only after the expand step for the neighbouring element is removed from its
	 * data item and the edited query is passed to refreshBusinessQuery. A missing or unsuitable
	 * data model, no data item, an empty step list, no matching expand, or any exception gives
	 * false.
	 */
	private boolean collapse(MapOLAPUtil olapUtil, String layer, String uniqueID){
		try {
			OLAPDataSetInterface dsi = olapUtil.getDataModel();
			if (dsi == null || !(dsi instanceof BusinessQueryProviderInterface)) return false;
			BusinessQuery businessQuery = ((BusinessQueryProviderInterface) dsi).getBusinessQuery();
			TupleElementInterface te = olapUtil.getTupleElement(layer,uniqueID );
			TupleInterface ctuple = te.getTuple();
			TupleElementInterface cte = ctuple.getElements(te.getTupleElementIndex()-1, 1)[0];
			
			// Looks up the DataItem for the neighbouring element in the business query. A null
			// result ends the collapse with false.
			DataItem dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(businessQuery, null, cte, 1);
			if (dataItem == null) return false;
			
			List steps = dataItem.getSteps();
			int size = steps.size();
			if (size <= 0) return false;
			
			int stepIndex = isExpandPresent(steps, cte.getName());
			if (stepIndex < 0) return false;
			//expand found, now collapse it
			
			dataItem.removeStep(stepIndex);
			((BusinessQueryProviderInterface) dsi).refreshBusinessQuery(businessQuery);
		}catch (Exception e){
			return false;
		}
		
		return true;
	}

	/*
	 *Returns the index of the expand filter for the element specified, or -1 if none is present
	 */
	protected int isExpandPresent(List steps, String elementName){
		StepInterface lastStep;
		
		if (steps != null && steps.size() >0){
			int lastStepIndex = steps.size() - 1;
			// Scans from the last step backwards so the most recent expand is found first; with
			// steps [A, B, C], C is checked before B. Steps that are not DataItemNavigationFilter
			// are skipped.
			for(int i = lastStepIndex; i >= 0; i--){
				lastStep = (StepInterface) steps.get(i);
				if (lastStep instanceof DataItemNavigationFilter) {
					int actionType = ((StepFilterInterface)lastStep).getActionType();
					// A match needs navigation filter type 4, action type 6 and a navigation name
					// equal to elementName, which must be non-null because equals is called on it.
					// A non-matching navigation filter with action type 0 ends the search with -1,
					// so expands before it are never returned.
					if (((DataItemNavigationFilter) lastStep).getNavigationFilterType() == 4
						&& actionType == 6
						&& elementName.equals(((DataItemNavigationFilter) lastStep).getNavigationName())){
					    	return i;
					 }else if (actionType == 0){
					 	//stop searching -- an olap refresh was followed by something else other than a expand set
					 	return -1;
					 }
				}
			}
		}
		return -1;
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
