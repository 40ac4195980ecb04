/*
 * Drives a property selector for a map chart and writes the chosen settings back onto that chart.
 * show attaches the selector to the model and the chart; for an OLAP chart it also passes geo and
 * crossing to the crossing selector component. process flags a change and records the request and
 * response. commit applies the values set through the setters: selection color, color
 * categorization, size, crossing and layer visibility, and then it flags a redraw. The command
 * supports only models that provide a business query.
 */
package com.ralnoro.actionprovider.commands;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.esrimap.ESRIMapModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapOLAPDataModel;
import com.ralnoro.graphics.components.esrimap.ESRIMapTableDataModel;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.servlet.tbeans.dataselectors.crossing.html.MapCrossingSelector;
import com.ralnoro.servlet.tbeans.dataselectors.customizer.html.MapPropertySelector;
import com.ralnoro.servlet.tbeans.dataselectors.html.SelectorPanel;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;
import com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart;
import com.ralnoro.servlet.tbeans.olapgraphics.html.OLAPESRIMapChart;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapPropertyCommand extends BaseSelectorCommand
{
	private Object mapViewer;
	private String[] crossing; 
	private Object geo; 
	private int numberOfColors; 
	private String size;
	private int width;
	private int height;    
	private int colorRegions;
	private boolean showCrossing;
	private String selectedRegionColor; 
	private String[] layers;
	private String[] selectedCrossing; 
	private String measure;
	/**
	 * Kept in step with layers by setLayers. commit uses it to choose which chart layers stay
	 * visible.
	 */
	private List layersList;
	
		                       
	/**
	 * Constructor.
	 * @param name
	 */
	public MapPropertyCommand(String name) 
	{
		super(name);
	}
	
	/**
	 * Constructor.
	 * @param name
	 * @param actionClass
	 */
	public MapPropertyCommand(String name, String actionClass)
	{
		this(name);
		this.actionClass = actionClass;
	}	
	
	/**
	 * Method show.
	 * @param arg
	 */
	protected void show(Object arg)
	{
		// Assigns the inherited model field as well as passing the model to the selector below.
		model = getModel();
		BaseESRIMapChart mc = null;
		if(getMapViewer() != null)
			mc = (BaseESRIMapChart) getMapViewer();
			
		MapPropertySelector selector = null;
		
		// Without a selector, nothing is configured and the base show runs alone. The crossing
		// selector is looked up by component name and may be absent.
		if(getSelector() != null)
		{
			selector = (MapPropertySelector) getSelector();
			selector.setSelectorModel(getModel());
			selector.setMapComponent(mc);

			//set geo and crossing on the member selector
			SelectorPanel sp = selector.getDataSelectorPanel();
			
			if(mc instanceof OLAPESRIMapChart)
			{
				MapCrossingSelector mcs = (MapCrossingSelector) sp.getComponent("MAPPROPERTY_CROSSING_SELECTOR");
				if(mcs != null)
				{
					mcs.setSelectorModel(getModel());
					if(getGeo() != null)
						mcs.setGeoString((String)getGeo());
					if(getCrossing() != null)
						mcs.setCrossing(getCrossing());
				}
			}
		}
		
		super.show(arg);
	}	
	
	protected void process(Object arg)
	{	
		// Cleared first, so only this request's entries are reported.
		eventInfo.clear();
		contentsChanged = true;
		eventInfo.put("request",getAttribute("request"));
		eventInfo.put("response",getAttribute("response"));
		
		 super.process(arg);
	}
	
	public void cancel(Object arg)
	{
		// Clears event data but leaves contentsChanged as it was.
		eventInfo.clear();
		super.cancel(arg);
	}
	
	protected void commit(Object arg) throws IOException
	{
		BaseESRIMapChart mc = null;
		if(getMapViewer() != null)
		{
			mc = (BaseESRIMapChart) getMapViewer();			
			ESRIMapModel model = (ESRIMapModel) mc.getGraphModel();  
			
			
			
			// colorRegions is passed unchanged as the algorithm to newCategorizationModel.
			int algorithm = this.getColorRegions();
			int renderAlgorithm = 1;  

			//Set the selection color
			String color = this.getSelectedRegionColor();
			
			// A value that is null or not 7 characters long falls back to "#ffff00". The first
			// character is not checked; only characters 1 to 6 are read, as hex pairs. For
			// example, "#3366cc" gives 51, 102 and 204.
			if(color == null || (color != null && color.length() != 7))
				color = "#ffff00";
				
			String r = color.substring(1,3);
			String g = color.substring(3,5);
			String b = color.substring(5,7);
			
			// A non-hex pair makes parseInt throw NumberFormatException, which leaves commit
			// before any later setting is applied.
			int _r = parseInt(r);
			int _g = parseInt(g);
			int _b = parseInt(b);
			
			model.setSelectionColor(new Color(_r,_g,_b));
			
			
			CategorizationModel cm = CategorizationModel.newCategorizationModel(algorithm,this.getNumberOfColors());
			mc.getSize().getHeight();
			
			// An OLAP chart takes the categorization on its data model. A table chart gets a new
			// choropleth Variable that copies the column, format, informat and label of the old
			// one and uses the new categorization.
			if(mc instanceof OLAPESRIMapChart)
				((ESRIMapOLAPDataModel)mc.getDataModel()).setCategorizationModel(cm);
			else if(mc instanceof ESRIMapChart)
			{
				Variable oldVar = ((ESRIMapTableDataModel)mc.getDataModel()).getChoroVariable();
				Variable newVar = new Variable(oldVar.getColumnIndex(), oldVar.getFormat(), oldVar.getInformat(), oldVar.getLabel(), cm, null);
				
				((ESRIMapTableDataModel)mc.getDataModel()).setChoroVariable(newVar);	
			}
			
			// Size names match without regard to case. CUSTOM uses width and height, SMALL is
			// 400x250, MEDIUM is 800x300 and LARGE is 800x600. Null or any other name leaves the
			// size unchanged.
			String size  = getSize();
			if(size != null)
			{
				if(size.equalsIgnoreCase("CUSTOM")) 
		    	{
		    		mc.setSize(getWidth(),getHeight());
		    	} 
				else if(size.equalsIgnoreCase("SMALL"))
		      	{
		      		mc.setSize(400,250);
		      	}
				else if(size.equalsIgnoreCase("MEDIUM"))
		      	{
		      		mc.setSize(800,300);
		      	}
				else if(size.equalsIgnoreCase("LARGE"))
		      	{  
		      		mc.setSize(800,600);
		      	}
			}
			if(mc instanceof OLAPESRIMapChart)
			{
				((OLAPESRIMapChart)mc).setShowCrossing(showCrossing);
				//set the crossings:				
				String[] members = this.getSelectedCrossing();
            	// A single "null" or empty entry means no members were chosen.
            	if( members.length == 1 && (members[0].equalsIgnoreCase("null") || members[0].equalsIgnoreCase("")))
            		members = new String[0];
            	
				// The array has one slot more than the members, and that slot holds the measure.
				// Members {"A","B"} with measure "Sales" give {"A","B","Sales"}; a null measure
				// leaves the last slot null.
				String[] crossingInformation = new String[members.length+1];
				for(int i=0;i<members.length;i++)
				{
					crossingInformation[i] = members[i];
				}
				
				// An exception from setCrossing is caught here, so the rest of commit still runs.
				try
				{
					String measure = getMeasure();
					if(measure != null)
						crossingInformation[members.length] = measure;
					((OLAPESRIMapChart)mc).setCrossing(crossingInformation);
				}
				catch (Exception e) {}
		            
			}
			mc.setLayerVisibilities(getLayersMap(getLayersList(), mc.getLayerVisibilities()));	
			
			//force a full chart rebuild
			mc.setRedrawMap(true);

		}
		// Event data recorded by process is cleared before the base commit, whether or not a chart
		// was set.
		eventInfo.clear();		
		super.commit(arg);
	}
	
	/**
	 * Keeps every key of the chart's current map. Keys in layersList get UseMapServiceRules and
	 * all others get AlwaysOff; a null list turns every layer off. For example, keys {Roads,
	 * Rivers} with the list [Roads] give {Roads=UseMapServiceRules, Rivers=AlwaysOff}.
	 */
	protected HashMap getLayersMap(List layersList, Map layers)
	{
		HashMap layersMap = new HashMap();
		Set keys = layers.keySet();
		Iterator iterator = keys.iterator();
		while( iterator.hasNext() )
		{
			String key = ( String ) iterator.next();
			if( layersList !=null &&
				layersList.contains( key ) )
			{
				layersMap.put( key, "UseMapServiceRules" );
			}
			else
			{
				layersMap.put( key, "AlwaysOff" );
			}
		}
		return layersMap;		
	}
	
		
	
	public boolean isSupported(ActionSupportFilter actionFilter)
	{
		// Supported only when the filter's model attribute provides a business query. A missing
		// attribute gives false.
		Object dataModel = actionFilter.getAttribute("model");
		
		if(dataModel instanceof BusinessQueryProviderInterface)
		{
			return(true);
		}
		else return false;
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
	 * Returns the geo.
	 * @return Object
	 */
	public Object getGeo()
	{
		return geo;
	}

	/**
	 * Sets the geo.
	 * @param geo The geo to set
	 */
	public void setGeo(Object geo)
	{
		this.geo = geo;
	}

	/**
	 * Returns the crossing.
	 * @return String[]
	 */
	public String[] getCrossing()
	{
		return crossing;
	}

	/**
	 * Sets the crossing.
	 * @param crossing The crossing to set
	 */
	public void setCrossing(String[] crossing)
	{
		this.crossing = crossing;
	}

	/**
	 * Returns the numberOfColors.
	 * @return int
	 */
	public int getNumberOfColors()
	{
		return numberOfColors;
	}

	/**
	 * Sets the numberOfColors.
	 * @param numberOfColors The numberOfColors to set
	 */
	public void setNumberOfColors(int numberOfColors)
	{
		this.numberOfColors = numberOfColors;
	}

	/**
	 * Returns the colorRegions.
	 * @return int
	 */
	public int getColorRegions()
	{
		return colorRegions;
	}

	/**
	 * Sets the colorRegions.
	 * @param colorRegions The colorRegions to set
	 */
	public void setColorRegions(int colorRegions)
	{
		this.colorRegions = colorRegions;
	}

	/**
	 * Returns the height.
	 * @return int
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Sets the height.
	 * @param height The height to set
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * Returns the size.
	 * @return String
	 */
	public String getSize()
	{
		return size;
	}

	/**
	 * Sets the size.
	 * @param size The size to set
	 */
	public void setSize(String size)
	{
		this.size = size;
	}

	/**
	 * Returns the width.
	 * @return int
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Sets the width.
	 * @param width The width to set
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	public String getSelectedRegionColor()
	{
		return selectedRegionColor;
	}

	public void setSelectedRegionColor(String string)
	{
		selectedRegionColor = string;
	}
	
	   /**
     * Tries to parse an integer from the given hexadecimal string.   
     * 
     * @param  hex   The hexadecimal number as a string.
     *
     * @exception NumberFormatException If the hextring cannot be parsed.
     *
     * @return int the parsed integer.
     */
    private int parseInt(String hex) throws NumberFormatException
    {
        
        // Null is rejected with IllegalArgumentException rather than NumberFormatException, and an
        // empty string yields 0.
        if (hex == null)
        {
            throw new IllegalArgumentException("Null string in hexadecimal notation.");
        }
        if (hex.equals(""))
        {
            return 0;
        }

        // The prefix makes Integer.decode read the text as hex, so "cc" becomes 204. Invalid
        // digits throw NumberFormatException from decode.
        Integer num = Integer.decode("0x" + hex);
    
        long n = num.longValue();

        // The two-digit slices that commit passes in give 0 to 255, which is inside this range.
        if ((n <= 0xFFFFFFFFL) && (n >= 0L))
        {
            return num.intValue();
        }
        else
        {
            throw new NumberFormatException("Out of range for integer.");
        }
    }

	public String[] getLayers()
	{
		return layers;
	}

	
	protected List getLayersList()
	{
		return layersList;
	}
	
	public void setLayers(String[] layers)
	{
		
		// A null or empty array leaves layersList as it was, while the layers field below still
		// takes the new value. A non-empty array replaces the list's contents in order.
		if( layers != null && 
			layers.length > 0 )
		{
			if( layersList == null )
			{
				layersList = new ArrayList();
			}
			else
			{
				layersList.clear();
			}
			for( int i = 0; i < layers.length; i++ )
			{
				layersList.add( layers[i] );
			}
		}
		this.layers = layers;
	}

	public String[] getSelectedCrossing()
	{
		return selectedCrossing;
	}

	public void setSelectedCrossing(String[] string)
	{
		selectedCrossing = string;
	}

	public String getMeasure()
	{
		return measure;
	}

	public void setMeasure(String string)
	{
		measure = string;
	}

	public boolean isShowCrossing()
	{
		return showCrossing;
	}

	public void setShowCrossing(boolean b)
	{
		showCrossing = b;
	}
	
	
	/*
	 * Maps a categorization type to the matching categorization model constant.
	 */
	private int convertCategorization(int type)
	{
		// Type 1 gives 12000, 2 gives 12002 and 3 gives 12003. Any other value, including 0 or a
		// negative number, gives 12001.
		switch (type)
		{
			case 1:
			{
				return 12000;
			}
			case 2:
			{
				return 12002;
			}
			case 3:
			{
				return 12003;
			}

			default:
			{
				return 12001;
			}

		}
	}

}
