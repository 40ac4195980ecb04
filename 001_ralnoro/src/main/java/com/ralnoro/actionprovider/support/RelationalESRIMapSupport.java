/*
 * Builds the clickable actions for a relational map chart and registers them under two area types,
 * map areas and data value areas. initialize drives setup: each action goes through
 * createAndRegisterAction, which calls newActionInstance and then records the result as a default
 * for its area. newActionInstance creates the action reflectively from the configured class and
 * gets its strategy from ESRIMapStrategyFactory. For six map interaction types it also points the
 * action at a fixed servlet URL, and the strategy initializes the action last. Both area types are
 * declared in the constructor, so they exist before any action is registered against them.
 */
package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.ESRIMapStrategyFactory;
import com.ralnoro.actionprovider.strategies.MapActionValueKeys;
import com.ralnoro.codepolicy.SASScope;

import java.util.Map;

@SASScope
public class RelationalESRIMapSupport extends BaseActionProviderSupport implements MapActionValueKeys {

  public RelationalESRIMapSupport(Class actionClass) {
    super(actionClass);
    addAreaType("MAP_AREA");
    addAreaType("DATA_VALUE_AREA");
  }

  protected BaseAction createAndRegisterAction(String areaType, String actionType) {
    // The action may be null when no action class is configured or reflection fails; it is passed
    // to addDefaultAction unchecked.
    BaseAction action = newActionInstance(areaType, actionType);
    addDefaultAction(action, areaType);
    return action;
  }
  
  protected void registerDynamicValueInfo(){
    // Registers "model" as the only dynamic value, and only for MAP_AREA; the three null arguments
    // and false leave the remaining settings unset.
    addDynamicValueInfo("MAP_AREA", "model", null, null, null, false); 
  }

  public BaseAction newActionInstance(String actionArea, String actionType) {
    HttpAction action = null;

    Class actionClass = this.getActionClass();

    if (actionClass != null) {

      // The strategy is fetched before instantiation, so a lookup failure surfaces even when
      // reflection would have failed.
      ActionStrategyInterface asi = ESRIMapStrategyFactory.getActionStrategy(actionArea, actionType, true);

      try {
        // The configured class must be an HttpAction subtype; otherwise this cast throws
        // ClassCastException, which is not caught here.
        action = (HttpAction)actionClass.newInstance();
      } catch (InstantiationException ie) {
        return null;
      }
      catch (IllegalAccessException ie) {
        return null;
      }
    
      // Each of these six types gets a servlet URL that differs only in ServletName; any other
      // type keeps whatever URL base the new instance already had.
      if(actionType.equals("IDENTIFY_ACTION")) {
      	action.setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart&ServletName=IdentifyWindow");
      } 
      else if(actionType.equals("ZOOMIN_ACTION")) {
        action.setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart&ServletName=ZoomIn");
      }
      else if(actionType.equals("ZOOMOUT_ACTION")) {
        action.setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart&ServletName=ZoomOut");
      }
      else if(actionType.equals("PAN_ACTION")) {
        action.setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart&ServletName=Pan");
      }
      else if(actionType.equals("SELECT_ACTION")) {
        action.setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart&ServletName=Select");
      }
      else if(actionType.equals("RECTANGULARSELECT_ACTION")) {
        action.setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart&ServletName=RectangularSelect");
      }
      
      action.setActionStrategy(asi);
      action.setActionType(actionType);
      action.setActionStrategy(asi);
      // Runs after the type is set so the strategy sees the final type. A null strategy from the
      // factory would throw NullPointerException here.
      asi.initializeAction( action, actionArea, getLocale() );
    } // end of if (actionClass != null)
    return (BaseAction)action;
  }

  protected Map getAreaScopeAttributeMap(ActionSupportFilter filter){
    // The filter is ignored; every call takes a map from the shared pool.
    Map areaScopeAttributeMap = ActionProviderMapPool.getMap();
    return areaScopeAttributeMap;
  }

  protected boolean validArea(Area area, ActionSupportFilter filter){
    // Every area is accepted, whatever the filter.
    return true;
  }

  @Override
  protected Map initializeShortActionTypeMap() {
    Map shortActionTypeMap = super.initializeShortActionTypeMap();

    // Each added entry maps a type to itself, extending the parent's map. It includes types such
    // as DRILLDOWN_ACTION that initialize never creates here.
    shortActionTypeMap.put("DRILLDOWN_ACTION", "DRILLDOWN_ACTION");
    shortActionTypeMap.put("EXPAND_ACTION", "EXPAND_ACTION");
    shortActionTypeMap.put("COLLAPSE_ACTION", "COLLAPSE_ACTION");
    shortActionTypeMap.put("SELECT_ACTION", "SELECT_ACTION");
    shortActionTypeMap.put("RECTANGULARSELECT_ACTION", "RECTANGULARSELECT_ACTION");
    shortActionTypeMap.put("ZOOMIN_ACTION", "ZOOMIN_ACTION");
    shortActionTypeMap.put("ZOOMOUT_ACTION", "ZOOMOUT_ACTION");
    shortActionTypeMap.put("PAN_ACTION", "PAN_ACTION");
    shortActionTypeMap.put("IDENTIFY_ACTION", "IDENTIFY_ACTION");
    shortActionTypeMap.put("REPORTLINKING_ACTION", "REPORTLINKING_ACTION");
    shortActionTypeMap.put("RESIZE_GRAPH_ACTION", "RESIZE_GRAPH_ACTION");
    shortActionTypeMap.put("SETMEASURE_ACTION", "SETMEASURE_ACTION");
     
    return shortActionTypeMap;
  }

  public void initialize() {

    createAndRegisterAction("MAP_AREA", "SELECT_ACTION");
    createAndRegisterAction("MAP_AREA", "RECTANGULARSELECT_ACTION");
    createAndRegisterAction("MAP_AREA", "ZOOMIN_ACTION");
    createAndRegisterAction("MAP_AREA", "ZOOMOUT_ACTION");
    createAndRegisterAction("MAP_AREA", "PAN_ACTION");
    createAndRegisterAction("MAP_AREA", "IDENTIFY_ACTION");
    // This is the only action registered for DATA_VALUE_AREA; the other seven go to MAP_AREA.
    createAndRegisterAction("DATA_VALUE_AREA", "RESIZE_GRAPH_ACTION");
    createAndRegisterAction("MAP_AREA", "REPORTLINKING_ACTION");

    // The order list names six of the seven MAP_AREA actions; REPORTLINKING_ACTION is registered
    // but left out of it.
    ActionOrderList newOrderList = new ActionOrderList("ROOT_NAME");
    newOrderList.setEnabledIfEmpty(false);
    newOrderList.add("SELECT_ACTION");
    newOrderList.add("RECTANGULARSELECT_ACTION");
    newOrderList.add("ZOOMIN_ACTION");
    newOrderList.add("ZOOMOUT_ACTION");
    newOrderList.add("PAN_ACTION");
    newOrderList.add("IDENTIFY_ACTION");
    setActionOrderList(newOrderList, null, "MAP_AREA");
  }
}
