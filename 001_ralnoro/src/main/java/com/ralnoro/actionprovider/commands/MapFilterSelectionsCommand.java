/*
 * Turns the features selected on an ESRI map into member filters on the business query behind an
 * OLAP map chart. execute reads the selection as flat layer/value pairs and groups the values by
 * layer. The two-argument filter then adds one member filter step per layer and refreshes the
 * query. Afterwards the map selections are cleared, the chart is reset and flagged for redraw, and
 * eventInfo is filled for listeners that check isContentsChanged and getEventInfo. If setMapViewer
 * has not been given a chart, execute does nothing.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.StepInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemMemberFilter;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.MapOLAPUtil;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

public class MapFilterSelectionsCommand extends BaseCommand implements ContentsChangedInterface, CommandStatusInterface
{
	private Object mapViewer;
	/**
	 * Filled by execute with the request, the response and an INITIALIZE marker. getEventInfo
	 * returns it only once contentsChanged is true.
	 */
	protected HashMap eventInfo = new HashMap(2);
	protected boolean contentsChanged = false; 
	protected Object eventSource = null;
	protected boolean filterEnabled=false;
	
	public MapFilterSelectionsCommand(String name)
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
			//Get the select list
			String[] selectList = esriMap.getSelectList(((ESRIMapOLAPDataModel)map.getDataModel()).getLayerToFieldMap());
			
			// selectList alternates layer name and value, so each array holds one entry per pair.
			// For example, {"States","CA","States","NV"} gives layerList {"States","States"} and
			// valueList {"CA","NV"}. The loop reads selectList[i+1], so an even length is
			// expected.
			String[] layerList = new String[selectList.length/2];
			String[] valueList = new String[selectList.length/2];
			
			for(int i=0;i<selectList.length;i+=2)
			{
				layerList[i/2] = selectList[i];
				valueList[i/2] = selectList[i+1];
			}
			
			//Set the filter in the Business Query
			filter(map,layerList,valueList);
			
			// Selections are cleared only after the filter is applied. The chart is then put back
			// in mode 0 with auto-zoom, rebuilt from the map and flagged for redraw.
			map.clearSelections(esriMap);
			        
			map.setMode(0);
	      	map.setAutoZoom(true);	
			esriMap.resetMapDescription();
			map.resetToMap(esriMap);
			map.setRedrawMap(true);

			// These assignments are inside the try, so if an earlier step throws, they keep the
			// values they had before this call.
			eventSource = map.getDataModel();
			contentsChanged = true;
			
			eventInfo.clear();
			eventInfo.put("request",getAttribute("request"));
			eventInfo.put("response",getAttribute("response"));
			eventInfo.put("ROW_COLUMN","INITIALIZE");		
		}
		catch(Exception e){}	
		
		// Clean up back end session connection
		try
		{
			// The disconnect has its own try and runs after the main work, so the session is
			// closed whether or not filtering succeeded.
			esriMap.disconnect();
			esriMap = null;			
		}
		catch(Exception e){}	
	}

	public boolean isSupported(ActionSupportFilter actionFilter)
	{
		return(true);
	}

	/**
	 * Returns 0 after setFilterEnabled(true) and 16 otherwise.
	 */
	public int getCommandStatus(ActionSupportFilter filter)
	{
		if(filterEnabled)
			return 0;
		else
			return 16;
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
	
    /**
     * Turns the parallel arrays into a map from layer to list of values. Layers {"A","B","A"} with
     * values {"1","2","3"} give {A=[1,3], B=[2]}. Repeated values stay in the list, and the
     * HashMap does not fix the order in which layers are visited.
     */
    private void filter(BaseESRIMapChart mapChart ,String[] layerNames,String[] values)
    {
    	HashMap map = new HashMap(layerNames.length);
    	for(int i=0;i<layerNames.length;i++)
    	{
    		List value;
    		if(map.containsKey(layerNames[i]))
    			value = (List)map.get(layerNames[i]);
    		else
    			value = new ArrayList(); 
    		
    		value.add(values[i]);
    		map.put(layerNames[i],value);
    	}
    	
    	filter(mapChart, map);
    }

	/**
	 * Method filter.
	 * This has to happen on the mapChart as we are changing the dataset
	 * @param mapChart
	 */
	private boolean filter(BaseESRIMapChart mapChart, Map layerUniqueNames)
	{
		// Only an OLAP chart whose data set also provides a business query gets filters. A null
		// data set, or one that provides no query, returns false before the query is touched.
		if(mapChart instanceof OLAPESRIMapChart)
		{
			try
			{
				MapOLAPUtil olapUtil = ((OLAPESRIMapChart)mapChart).getOLAPUtil();
				OLAPDataSetInterface dsi = olapUtil.getDataModel();
				if(null == dsi || !(dsi instanceof BusinessQueryProviderInterface))
					return false;
				BusinessQuery businessQuery = ((BusinessQueryProviderInterface)dsi).getBusinessQuery();
				
				Iterator iter = layerUniqueNames.keySet().iterator();
				
				String layerName;
				List l;
				while(iter.hasNext())
				{
					layerName = (String) iter.next();
					l = (List)layerUniqueNames.get(layerName);
					
					// A layer with no values adds no step. Otherwise the unique IDs are turned
					// into member names, and the level of the first ID alone picks the data item,
					// so every member of that layer is filtered at that one level.
					if(!l.isEmpty())
					{
						String[]	memberNames = olapUtil.getMemberNames(layerName,l);
						String 		uniqueID 	= (String)l.get(0);
						TupleElementInterface te = olapUtil.getTupleElement(layerName,uniqueID);
						String levelName = te.getUniqueLevelName();
						// filter on the level of the selected member
						DataItem dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(businessQuery, dsi, levelName, 3);
							
						// The query is refreshed once, after the loop, so the steps for all layers
						// take effect together.
						StepFilterInterface step =  new DataItemMemberFilter(memberNames, 0);
						step.setActionType(0);
						dataItem.addStep((StepInterface) step);
					}					
				}
				((BusinessQueryProviderInterface)dsi).refreshBusinessQuery(businessQuery);
			}
			catch(Exception e)
			{
				// A failure here returns false and skips the refresh. Steps already added to
				// earlier data items stay on the query object.
				return false;
			}
			return true;
		}
		else if (mapChart instanceof ESRIMapChart)
		{
			ESRIMapTableDataModel dm = (ESRIMapTableDataModel)mapChart.getDataModel();
			TableModel tm = dm.getModel();
			if(tm instanceof BusinessQueryToTableModelAdapter)
			{
				BusinessQueryToTableModelAdapter query = (BusinessQueryToTableModelAdapter) tm;
				BusinessQuery businessQuery = query.getBusinessQuery();
				
				Iterator iter = layerUniqueNames.keySet().iterator();
				
				String layerName;
				List l;
				while(iter.hasNext())
				{
					layerName = (String) iter.next();
					l = (List)layerUniqueNames.get(layerName);
					
					if(!l.isEmpty())
					{
					}					
				}
			}
		}
		
		return false;
	}

	public boolean isContentsChanged()
	{
		return contentsChanged;
	}

	public HashMap getEventInfo()
	{
		if (contentsChanged)
		{
			return eventInfo;
		}
		else
		{
			return null;
		}
	}

	public Object getEventSource()
	{
		return eventSource;
	}

	public void setFilterEnabled(boolean b)
	{
		filterEnabled = b;
	}

}
