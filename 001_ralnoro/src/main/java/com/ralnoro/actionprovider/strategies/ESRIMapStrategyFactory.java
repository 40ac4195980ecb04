package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.strategies.olap.MapCollapseModeStrategy;
import com.ralnoro.actionprovider.strategies.olap.MapCollapseStrategy;
import com.ralnoro.actionprovider.strategies.olap.MapDrillDownModeStrategy;
import com.ralnoro.actionprovider.strategies.olap.MapDrillDownStrategy;
import com.ralnoro.actionprovider.strategies.olap.MapDrillUpStrategy;
import com.ralnoro.actionprovider.strategies.olap.MapExpandModeStrategy;
import com.ralnoro.actionprovider.strategies.olap.MapExpandStrategy;
import com.ralnoro.actionprovider.strategies.olap.MapSetMeasureStrategy;
import com.ralnoro.actionprovider.support.dataselectors.MenuBarActionTypesInterface;
import com.ralnoro.actionprovider.support.dataselectors.MenuBarAreaInterface;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * The ESRIMapStrategyFactory is used to obtain strategies that can be used
 * to execute actions on ESRI Map graphs. These GUI-neutral strategies are
 * used for ESRI Map graph events such as drilling, panning, and resizing the
 * current view. They can also be used by the ActionProvider for internal
 * processing which affects the graph on which they are performed.
 * <p>
 * The available actions will depend on which part of the chart the event
 * occurred on; and each part has a specific area type:
 * <ul>
 *    <li>MAP_AREA
 *    <li>MAP_TOOLBAR_AREA
 *    <li>MAP_OTHER_AREA
 *    <li>DATA_VALUE_AREA
 * </ul>
 **/
public class ESRIMapStrategyFactory
   implements MenuBarAreaInterface, MenuBarActionTypesInterface {
    
    /*
     * The Maps of strategy classes per area type.
     * mapStrategies contains the supported actions for the map,
     *        which are identified by incidents that take place on the map itself
     *        and not on its toolbar (toolbarStrategies)
     * dataStrategies contains the supported actions for the data value area
     * toolbarStrategies contains the supported actions for the map toolbar
     * otherStrategies contains the supported actions for other items
     */

    private static Map mapStrategies;
	private static Map toolbarStrategies;
	private static Map otherStrategies;
	private static Map dataStrategies;
    private static Map areaStrategyMaps;
    private static Object[] constructorArgs = new Object[2];
    private static Class[] constructorArgTypes;
    
    // The Maps of pre-instantiated strategies that will be used for all requests
    // unless the caller explicitly requests a new instance be created.
    private static Map areaStrategyInstanceMaps;
    
    public static final String MAP_AREA = "MAP_AREA";
	    
    static {
		// Arguments passed to every strategy's (boolean, SelectorActionUtil) constructor.
		constructorArgs[0] = Boolean.FALSE;
		constructorArgs[1] = new SelectorActionUtil();
		
		constructorArgTypes = new Class[2];
		constructorArgTypes[0] = boolean.class;
		constructorArgTypes[1] = SelectorActionUtil.class;
		
		mapStrategies = new HashMap(64,1.0f);
		mapStrategies.put("DRILLDOWN_ACTION", MapDrillDownStrategy.class);
		mapStrategies.put("EXPAND_ACTION",MapExpandStrategy.class);
		mapStrategies.put("COLLAPSE_ACTION",MapCollapseStrategy.class);
		mapStrategies.put("SELECT_ACTION", MapSelectStrategy.class);
		mapStrategies.put("RECTANGULARSELECT_ACTION", MapRectangularSelectStrategy.class);
		mapStrategies.put("ZOOMIN_ACTION", MapZoomInStrategy.class);
		mapStrategies.put("ZOOMOUT_ACTION", MapZoomOutStrategy.class);
		mapStrategies.put("PAN_ACTION", MapPanStrategy.class);
		mapStrategies.put("IDENTIFY_ACTION", MapIdentifyStrategy.class);
		mapStrategies.put("REPORTLINKING_ACTION", MapReportLinkingStrategy.class);
		mapStrategies.put("RESIZE_GRAPH_ACTION",MapResizeStrategy.class);
	
		dataStrategies = new HashMap(64,1.0f);
		dataStrategies.put("RESIZE_GRAPH_ACTION", MapResizeStrategy.class);
	    
	    toolbarStrategies = new HashMap(64,1.0f);
	    toolbarStrategies.put("FULLEXTENTS_ACTION",MapFullExtentsStrategy.class);
	    toolbarStrategies.put("ZOOMINMODE_ACTION",MapZoomInModeStrategy.class);
	    toolbarStrategies.put("ZOOMOUTMODE_ACTION",MapZoomOutModeStrategy.class);
	    toolbarStrategies.put("DRILLDOWNMODE_ACTION",MapDrillDownModeStrategy.class);
	    toolbarStrategies.put("DRILLUP_ACTION",MapDrillUpStrategy.class);
	    toolbarStrategies.put("EXPANDMODE_ACTION",MapExpandModeStrategy.class);
	    toolbarStrategies.put("COLLAPSEMODE_ACTION",MapCollapseModeStrategy.class);
	    toolbarStrategies.put("PANMODE_ACTION",MapPanModeStrategy.class);
	    toolbarStrategies.put("SELECTMODE_ACTION",MapSelectModeStrategy.class);
	    toolbarStrategies.put("RECTANGULARSELECTMODE_ACTION",MapRectangularSelectModeStrategy.class);
	    toolbarStrategies.put("IDENTIFYMODE_ACTION",MapIdentifyModeStrategy.class);
	    toolbarStrategies.put("FILTERSELECTIONS_ACTION",MapFilterSelectionsStrategy.class);
	    toolbarStrategies.put("CLEARSELECTIONS_ACTION",MapClearSelectionsStrategy.class);
	    toolbarStrategies.put("REPORTLINKINGMODE_ACTION",MapReportLinkingModeStrategy.class);
	    toolbarStrategies.put("SHOWPROPERTYSHEET_ACTION",MapPropertyStrategy.class);
	    toolbarStrategies.put("EXPORT_TO_EXCEL_ACTION", MapExportToExcelStrategy.class);
	    
	    otherStrategies = new HashMap(64,1.0f);
	    otherStrategies.put("SETMEASURE_ACTION",MapSetMeasureStrategy.class);


	    areaStrategyMaps = new HashMap(8,1.0f);
	    areaStrategyMaps.put("MAP_AREA", mapStrategies);
	    areaStrategyMaps.put("MAP_TOOLBAR_AREA", toolbarStrategies);
	    areaStrategyMaps.put("MAP_OTHER_AREA",otherStrategies);
	    areaStrategyMaps.put("DATA_VALUE_AREA",dataStrategies);
	    
	    areaStrategyInstanceMaps = new HashMap(8,1.0f);
	    areaStrategyInstanceMaps.put("MAP_AREA", new HashMap());
	    areaStrategyInstanceMaps.put("MAP_TOOLBAR_AREA", new HashMap());
	    areaStrategyInstanceMaps.put("MAP_OTHER_AREA",new HashMap());
	    areaStrategyInstanceMaps.put("DATA_VALUE_AREA",new HashMap());
	}

    /**
     * Gets an ActionStrategyInterface that represents an action to be performed
     * in a specific chart area. If fromCache is true, the strategy instance
     * will be obtained from an area-specific Map; if it's not in the Map,
     * a new instance will be added to the Map and returned.
     * Each Strategy implements an action that can be performed on a particular
     * part of an ESRI Map graph.
     *
     * @param areaType A String that represents the chart area on which the action
     * occurred: MAP_AREA, MAP_TOOLBAR_AREA, MAP_OTHER_AREA or DATA_VALUE_AREA.
     * @param actionType A String that represents the action type. The constant
     * that should be specified depends on the area type.
     * @param fromCache A boolean that specifies whether a cached instance
     * should be used. Setting this to false always creates a new instance.
     * 
     * @return The ActionStrategyInterface, null if the action type is not known.
     */
    public static ActionStrategyInterface getActionStrategy(String areaType,
                                                            String actionType,
                                                            boolean fromCache) {
        ActionStrategyInterface asi = null;
        
        if (fromCache) {
            
            Map strategyInstancesMap = (Map)areaStrategyInstanceMaps.get(areaType);
        
            synchronized (strategyInstancesMap) {
                asi = (ActionStrategyInterface)strategyInstancesMap.get(actionType);
                if (asi == null) {
                    // Create and cache this instance
                    asi = getNewStrategy(areaType, actionType);
                    strategyInstancesMap.put(actionType, asi);
                }
            }
        }
        else {
            // Always return a new instance
            asi = getNewStrategy(areaType, actionType);
        }
        
        return asi;
    }
    
    /**
     * Actually creates the ActionStrategyInterface instance.
     * 
     * @param areaType The area of the ESRI Map chart.
     * @param actionType The type of action.
     * 
     * @return The ActionStrategyInterface, null if not known.
     */
    private static ActionStrategyInterface getNewStrategy(String areaType,
                                                          String actionType) {
        ActionStrategyInterface asi = null;
        
        Class actionStrategyClass = (Class)((Map)areaStrategyMaps.get(areaType)).get(actionType);
        if (actionStrategyClass == null) {
            return null;
        }
        
        try {
            Constructor constructor = actionStrategyClass.getConstructor(constructorArgTypes);
            asi = ((ActionStrategyInterface)constructor.newInstance(constructorArgs));
        }
        catch (InstantiationException ie) {            
        }
        catch (IllegalAccessException iae) {
        }
        catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                InvocationTargetException e2=(InvocationTargetException)e;
                Throwable t = e2.getTargetException();
                t.printStackTrace();
            }
        }
                    
        return asi;        
    }
}
