/*
 * Builds the toolbar actions for a map chart and registers them all under a single toolbar area
 * type. initialize runs each type through createAndRegisterAction, which calls newActionInstance
 * and stores the result as a default action. It then lays out the visible toolbar through an
 * ordered list with separators. newActionInstance first creates an action reflectively from the
 * configured class. For the property sheet and export types it replaces that action with a
 * SelectorAction carrying its own attributes, and for full extents it sets a servlet URL. Every
 * path ends by attaching a strategy from ESRIMapStrategyFactory, which initializes the action
 * using the support's locale.
 */
package com.ralnoro.actionprovider.support;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.SelectorAction;
import com.ralnoro.actionprovider.commands.MapPropertyCommand;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.ESRIMapStrategyFactory;
import com.ralnoro.actionprovider.strategies.MapActionValueKeys;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.servlet.tbeans.graphics.html.RB;

import java.util.Map;

@SASScope
public class RelationalESRIToolbarSupport extends BaseActionProviderSupport implements MapActionValueKeys {

  public RelationalESRIToolbarSupport(Class actionClass) {
    super(actionClass);
    addAreaType("MAP_TOOLBAR_AREA");
  }

  protected BaseAction createAndRegisterAction(String areaType, String actionType) {
    BaseAction action = newActionInstance(areaType, actionType);
    addDefaultAction(action, areaType);
    return action;
  }
  
  protected void registerDynamicValueInfo(){
    // Declares "model" as the toolbar area's only dynamic value; the null arguments and false
    // leave its other settings unset.
    addDynamicValueInfo("MAP_TOOLBAR_AREA", "model", null, null, null, false);
  }

  public BaseAction newActionInstance(String actionArea, String actionType) {
    BaseAction action = null;

    Class actionClass = this.getActionClass();

    if (actionClass != null) {

      // The strategy is looked up by area and type before any instance exists, and the same
      // strategy is used whichever branch builds the action below.
      ActionStrategyInterface asi = ESRIMapStrategyFactory.getActionStrategy(actionArea, actionType, true);

      try {
        // The configured class must be an HttpAction subtype, or this cast throws an uncaught
        // ClassCastException. Reflection runs for every type, so a failure returns null even for
        // the types whose instance is replaced below.
        action = (HttpAction)actionClass.newInstance();
      } catch (InstantiationException ie) {
        return null;
      }
      catch (IllegalAccessException ie) {
        return null;
      }
      
      if (actionType.equals("EXPORT_TO_EXCEL_ACTION")) {
        // The reflective instance is discarded here, so the configured action class does not apply
        // to the export action.
        action = new SelectorAction();
        action.setActionType(actionType);
        ((HttpAction)action).setURLBase("SelectorServlet");
        // "mode" is set to SHOW and flagged ENCODE false; "model" is added with a null value and
        // hidden.
        action.putValue("mode", "SHOW");
        AttributeDescriptorInterface adi = action.getAttributeDescriptor("mode");
        adi.setSupplementalProperty("ENCODE", Boolean.FALSE); 
        action.putValue("model", null);
        action.getAttributeDescriptor("model").setVisible(false);        
      }           
      else if (actionType.equals("SHOWPROPERTYSHEET_ACTION")) {
        action = new SelectorAction();
        action.setActionType(actionType);
        // Icon, description and title are marked DYNAMIC false, so the values fixed here are meant
        // to stand. Description and title come from the resource bundle for the support's locale.
        action.putValue("SmallIconName", "Customizer.gif");  
        action.getAttributeDescriptor("SmallIconName").setSupplementalProperty("DYNAMIC",Boolean.FALSE); 
        String description = RB.getStringResource("MapShowPropertySheetStrategy.", "description.txt", this.getLocale());
        String title = RB.getStringResource("MapShowPropertySheetStrategy.", "title.txt", this.getLocale());
        action.putValue("ShortDescription", description);
        action.getAttributeDescriptor("ShortDescription").setSupplementalProperty("DYNAMIC",Boolean.FALSE); 
        action.putValue("title", title); 
        action.getAttributeDescriptor("title").setSupplementalProperty("DYNAMIC",Boolean.FALSE);
        action.putValue("selectorKey", "MAP_PROPERTIES_SELECTOR");
        action.getAttributeDescriptor("selectorKey").setSupplementalProperty("ENCODE", Boolean.FALSE);
        action.getAttributeDescriptor("selectorKey").setSupplementalProperty("DYNAMIC", Boolean.FALSE);
        ((HttpAction)action).setURLBase("SelectorServlet");
        ((SelectorAction)action).setSelectorWidth(546);
        ((SelectorAction)action).setSelectorHeight(419);
        ((SelectorAction)action).setModal(true);
        // Define a Command to intercept these Selector actions
        action.setCommand(new MapPropertyCommand("SHOWPROPERTYSHEET_ACTION"));
        // "model", "crossing" and "geo" start as null values; only "model" is then typed as a
        // Swing TableModel and hidden.
        action.putValue("model", null);
        action.putValue("crossing", null);
        action.putValue("geo", null);
        AttributeDescriptorInterface descriptor = action.getAttributeDescriptor("model");
        descriptor.setType(BaseAction.getAttributeTypeFactory().createAttributeType(null, 2000, javax.swing.table.TableModel.class.getName()));  
        descriptor.setVisible(false);
        action.putValue("mode", "SHOW");
        // As with the export action, mode SHOW is marked ENCODE false.
        AttributeDescriptorInterface adi = action.getAttributeDescriptor("mode");
        adi.setSupplementalProperty("ENCODE", Boolean.FALSE);       
        //Put the action title attribute as external
        adi = action.getAttributeDescriptor("title");
        // The title, already marked DYNAMIC false above, is also flagged EXTERNAL.
        adi.setSupplementalProperty("EXTERNAL", Boolean.TRUE); 
        adi.setSupplementalProperty("DYNAMIC",Boolean.FALSE);
      } 
      else if(actionType.equals("FULLEXTENTS_ACTION")) {
        ((HttpAction)action).setURLBase("MethodInvocationServlet?CLASS_PARAMETER=com.ralnoro.servlet.tbeans.graphics.html.ESRIMapChart&ServletName=FullExtents");
      }
      // Applies to every branch, including the replaced SelectorAction instances, which otherwise
      // would have no strategy.
      action.setActionStrategy(asi);
      action.setActionType(actionType);
      action.setActionStrategy(asi);
      // Runs after all branch-specific values are in place, so the strategy receives the fully
      // configured action. A null strategy would throw NullPointerException here.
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
    // Every area passes, regardless of filter.
    return true;
  }

  @Override
  protected Map initializeShortActionTypeMap() {
    Map shortActionTypeMap = super.initializeShortActionTypeMap();

    // Each entry maps a type to itself on top of the parent's map. Some entries, such as
    // DRILLUP_ACTION, have no action created in initialize.
    shortActionTypeMap.put("DRILLUP_ACTION", "DRILLUP_ACTION");
    shortActionTypeMap.put("FULLEXTENTS_ACTION", "FULLEXTENTS_ACTION");
    shortActionTypeMap.put("FILTERSELECTIONS_ACTION", "FILTERSELECTIONS_ACTION");
    shortActionTypeMap.put("CLEARSELECTIONS_ACTION", "CLEARSELECTIONS_ACTION");
    shortActionTypeMap.put("SHOWPROPERTYSHEET_ACTION", "SHOWPROPERTYSHEET_ACTION");
    shortActionTypeMap.put("ZOOMINMODE_ACTION", "ZOOMINMODE_ACTION");
    shortActionTypeMap.put("ZOOMOUTMODE_ACTION", "ZOOMOUTMODE_ACTION");
    shortActionTypeMap.put("DRILLDOWNMODE_ACTION", "DRILLDOWNMODE_ACTION");
    shortActionTypeMap.put("EXPANDMODE_ACTION", "EXPANDMODE_ACTION");
    shortActionTypeMap.put("COLLAPSEMODE_ACTION", "COLLAPSEMODE_ACTION");
    shortActionTypeMap.put("PANMODE_ACTION", "PANMODE_ACTION");
    shortActionTypeMap.put("IDENTIFYMODE_ACTION", "IDENTIFYMODE_ACTION");
    shortActionTypeMap.put("SELECTMODE_ACTION", "SELECTMODE_ACTION");
    shortActionTypeMap.put("RECTANGULARSELECTMODE_ACTION", "RECTANGULARSELECTMODE_ACTION");
    shortActionTypeMap.put("EXPORT_TO_EXCEL_ACTION", "EXPORT_TO_EXCEL_ACTION");
    shortActionTypeMap.put("REPORTLINKINGMODE_ACTION", "REPORTLINKINGMODE_ACTION");

    return shortActionTypeMap;
  }

  public void initialize() {

    // Twelve actions are registered, all in MAP_TOOLBAR_AREA.
    createAndRegisterAction("MAP_TOOLBAR_AREA", "SHOWPROPERTYSHEET_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "ZOOMINMODE_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "ZOOMOUTMODE_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "PANMODE_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "IDENTIFYMODE_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "FULLEXTENTS_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "SELECTMODE_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "RECTANGULARSELECTMODE_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "FILTERSELECTIONS_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "CLEARSELECTIONS_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "EXPORT_TO_EXCEL_ACTION");
    createAndRegisterAction("MAP_TOOLBAR_AREA", "REPORTLINKINGMODE_ACTION");

    // Separators split the toolbar into the property sheet, the zoom, pan and extent group,
    // identify, and the selection group. CLEARSELECTIONS_ACTION, EXPORT_TO_EXCEL_ACTION and
    // REPORTLINKINGMODE_ACTION are registered but do not appear in this order.
    ActionOrderList newOrderList = new ActionOrderList("ROOT_NAME");
    newOrderList.setEnabledIfEmpty(false);
    newOrderList.add("SHOWPROPERTYSHEET_ACTION");
    newOrderList.add(ActionList.SEPARATOR);
    newOrderList.add("ZOOMINMODE_ACTION");
    newOrderList.add("ZOOMOUTMODE_ACTION");
    newOrderList.add("PANMODE_ACTION");
    newOrderList.add("FULLEXTENTS_ACTION");
    newOrderList.add(ActionList.SEPARATOR);
    newOrderList.add("IDENTIFYMODE_ACTION");
    newOrderList.add(ActionList.SEPARATOR);
    newOrderList.add("SELECTMODE_ACTION");
    newOrderList.add("RECTANGULARSELECTMODE_ACTION");
    newOrderList.add("FILTERSELECTIONS_ACTION");
    setActionOrderList(newOrderList, null, "MAP_TOOLBAR_AREA");
  }
}
