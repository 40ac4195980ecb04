/*
 * Collects report-linking parameters for the features currently selected on an OLAP map chart.
 * execute reads the map's select list, groups the selected values by layer, resolves each value to
 * an OLAP tuple element, and builds a ReportLinkElement for each tuple. That element holds the
 * tuple's business-query DataItem and the level/label pairs of its members outside All levels. The
 * results land in parmValues, which getParmValues exposes after execute; for charts that are not
 * OLAP the list stays empty. The map connection is disconnected at the end whatever happened.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.graphics.map.ESRIMap;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.MapOLAPUtil;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.MemberInterface;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.TupleElementInterface;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

public class MapReportLinkingCommand extends BaseCommand {

	/**
	 * Holds the chart to read; execute casts it to BaseESRIMapChart and returns early when it is
	 * null.
	 */
	private Object mapViewer;
	/**
	 * Pairs a level unique name with a member label, as filled in by getLevelValuePairs.
	 */
	protected class LevelValuePair {
		
		String level;
		String value;
		
		public LevelValuePair(String l, String v) {
			this.level = l;
			this.value = v;
		}

		/**
		 * @return Returns the level.
		 */
		public String getLevel() {
			return level;
		}

		/**
		 * @param level The level to set.
		 */
		public void setLevel(String level) {
			this.level = level;
		}

		/**
		 * @return Returns the value.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @param value The value to set.
		 */
		public void setValue(String value) {
			this.value = value;
		}
	}
	
	/**
	 * Link parameters for one selected feature: its DataItem, which is null when the lookup fails,
	 * its list of LevelValuePair objects, and the tuple element they came from.
	 */
	protected class ReportLinkElement {
		
		DataItem dataItem;
		TupleElementInterface tupleElement;
		ArrayList levelsAndValues;
		
		public ReportLinkElement(DataItem di, ArrayList l, TupleElementInterface te) {
			this.dataItem = di;
			this.levelsAndValues = l;
			this.tupleElement = te;
		}
		/**
		 * @return Returns the dataItem.
		 */
		public DataItem getDataItem() {
			return dataItem;
		}
		/**
		 * @param dataItem The dataItem to set.
		 */
		public void setDataItem(DataItem dataItem) {
			this.dataItem = dataItem;
		}
		/**
		 * @return Returns the levelsAndValues.
		 */
		public ArrayList getLevelsAndValues() {
			return levelsAndValues;
		}
		/**
		 * @param level The levelsAndValues to set.
		 */
		public void setLevelsAndValues(ArrayList level) {
			this.levelsAndValues = level;
		}
		/**
		 * @return Returns the tupleElement.
		 */
		public TupleElementInterface getTupleElement() {
			return tupleElement;
		}
		/**
		 * @param tupleElement The tupleElement to set.
		 */
		public void setTupleElement(TupleElementInterface tupleElement) {
			this.tupleElement = tupleElement;
		}
	}
	
	/**
	 * Null until the first execute; each execute replaces it with a new list, and an exception
	 * partway through leaves only the elements added so far.
	 */
	private ArrayList parmValues = null;
	
	/**
	 * Constructs a new command.
	 * @param name of the command.
	 */
	public MapReportLinkingCommand(String name)
	{
		super(name);
	}

	public void execute(Object context)
	{
		parmValues = new ArrayList();
		BaseESRIMapChart map = (BaseESRIMapChart) getMapViewer();
		if (map == null)
			return;
		map.setRequest((HttpServletRequest)this.getAttribute("request"));
		ESRIMap esriMap = map.getESRIMap();
		try {
			if (map instanceof OLAPESRIMapChart) {				
				// the select list holds alternating layer names and values
				String[] selectList = esriMap.getSelectList(((ESRIMapOLAPDataModel)map.getDataModel()).getLayerToFieldMap());
				// Example: a select list of [A, x, A, y, B, z] gives layerList [A, A, B] and
				// valueList [x, y, z].
				String[] layerList = new String[selectList.length/2];
				String[] valueList = new String[selectList.length/2];
				for (int i = 0; i < selectList.length; i = i+2) {
					layerList[i/2] = selectList[i];
					valueList[i/2] = selectList[i+1];
				}
				// getTuples returns null on failure, in which case size() throws and the catch
				// below leaves parmValues empty.
				ArrayList myList = getTuples(map, layerList, valueList);
				
				int count = myList.size();				
				for (int j =0; j < count; j++) {
					TupleElementInterface tuple = (TupleElementInterface) myList.get(j);					
					// Each tuple yields one ReportLinkElement, in the order getTuples returned
					// them.
					DataItem di = getDataItem((OLAPESRIMapChart)map, tuple);
					ArrayList tempValues = getLevelValuePairs((OLAPESRIMapChart)map, tuple);
					ReportLinkElement rle = new ReportLinkElement(di, tempValues, tuple);
					parmValues.add(rle);
				}
			}			
		} catch (Exception e) {	
		}
				
	    // Always attempted after the collection step, since exceptions there are discarded.
	    try	{
			esriMap.disconnect();
			esriMap = null;
		}
		catch (Exception disconnectExc) {
		}
		
	}
	
	/**
	 * Finds the DataItem for the tuple in the chart's business query; any failure, including a
	 * data model that is not a BusinessQueryProviderInterface, yields null instead of an
	 * exception.
	 */
	private DataItem getDataItem (OLAPESRIMapChart map, TupleElementInterface te)
	{
		MapOLAPUtil olapUtil = ((OLAPESRIMapChart)map).getOLAPUtil();
		
		try{
			OLAPDataSetInterface dsi = olapUtil.getDataModel();
			BusinessQuery businessQuery = ((BusinessQueryProviderInterface)dsi).getBusinessQuery();
			DataItem dataItem = BusinessQueryToOLAPDataSetAdapter.findDataItem(businessQuery, null, te, 1);
											
			return dataItem;
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * Builds one LevelValuePair per member that getLevels returns for the tuple, skipping members
	 * on an All level. For example, members on All, Region and City levels give two pairs, for
	 * Region and City. An empty member array gives an empty list.
	 */
	private ArrayList getLevelValuePairs(OLAPESRIMapChart mapChart, TupleElementInterface tuple) throws OLAPException
	{
		ArrayList al = new ArrayList();
		MapOLAPUtil olapUtil = ((OLAPESRIMapChart)mapChart).getOLAPUtil();
				    
		MemberInterface[] mi = olapUtil.getLevels(tuple);
		for(int j = 0; j < mi.length; j++)
		{
			if (!OLAPUtil.isAllLevel(mi[j].getLevel())) {
				String s = mi[j].getLevel().getUniqueName();
				
				LevelValuePair mvp = new LevelValuePair(s, mi[j].getLabel());
			
				al.add(mvp);
			}
		}
		
		return al;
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
	 * Groups values by layer name before the lookup; for example, layers [A, A, B] with values [x,
	 * y, z] become {A: [x, y], B: [z]}. Duplicate values are kept, and because a HashMap is used,
	 * the result does not keep the select-list order of layers.
	 */
	private ArrayList getTuples (BaseESRIMapChart mapChart, String[] layerNames, String[] values) {
		HashMap map = new HashMap(layerNames.length);
		for (int i =0; i < layerNames.length; i++) {
			List value;
			if (map.containsKey(layerNames[i]))
				 value = (List)map.get(layerNames[i]);
			else
				value = new ArrayList();
			value.add(values[i]);
			map.put(layerNames[i], value);
		}
		return this.getTuples(mapChart, map);
	}
	
	/**
	 * For an OLAP chart, returns one tuple element per unique ID, layer by layer. It returns null
	 * when the data model is missing or does not provide a business query, or when any lookup
	 * throws. For an ESRIMapChart or any other chart, no list is built and the result is null.
	 */
	private ArrayList getTuples(BaseESRIMapChart mapChart, Map layerUniqueNames) {
		
		ArrayList myList = new ArrayList();
		if(mapChart instanceof OLAPESRIMapChart) {	
			try{
			    MapOLAPUtil olapUtil = ((OLAPESRIMapChart)mapChart).getOLAPUtil();
			    OLAPDataSetInterface dsi = olapUtil.getDataModel();
				if(dsi == null || !(dsi instanceof BusinessQueryProviderInterface))
					return null;
				Iterator iter = layerUniqueNames.keySet().iterator();
				while( iter.hasNext() ){
					String layerName = (String)iter.next();
					List l = (List)layerUniqueNames.get(layerName);
					// Layers with no values contribute nothing to the result.
					if (l.isEmpty())
						continue;
					for (int i = 0; i < l.size(); i++) {
						String uniqueID = (String)l.get(i);				
						TupleElementInterface te = olapUtil.getTupleElement(layerName,  uniqueID);						
						myList.add(te);
					}
				} 
				return myList;
			
			} catch (Exception oe){
				return null;
			}
		}		
		
		else if(mapChart instanceof ESRIMapChart) 	{
			ESRIMapTableDataModel dm = (ESRIMapTableDataModel)((ESRIMapChart)mapChart).getDataModel();
			TableModel tm = dm.getModel();		
			
			if(tm instanceof BusinessQueryToTableModelAdapter)	{
				BusinessQueryToTableModelAdapter query = (BusinessQueryToTableModelAdapter)tm;
				query.getBusinessQuery();
				Iterator iter = layerUniqueNames.keySet().iterator();
				while( iter.hasNext() ){
					String layerName = (String)iter.next();
					List l = (List)layerUniqueNames.get(layerName);
					if (l.isEmpty())
						continue;
				}
				//For now do nothing with ESRIMapChart.
			}
			
			
		}
		return null;
		
	}

	public Object getMapViewer() {
		return this.mapViewer;
	}
	public void setMapViewer(Object map) {
		this.mapViewer = map;
	}
	
	/**
	 * Returns null before the first execute, otherwise the elements from the latest execute.
	 */
	public ArrayList getParmValues() {
		return parmValues;
	}
}
