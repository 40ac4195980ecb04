/*
 * Sets up a map "zoom out" action. initializeActionAttributes creates empty model,
 * click-coordinate, width, height and map-viewer slots and attaches a MapZoomOutCommand, and
 * initialize marks those values as dynamic. For HTTP actions, setActionAttributes adds the id of
 * the attached map chart's component.
 */
package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.commands.MapZoomOutCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import java.util.Locale;

public class MapZoomOutStrategy extends BaseMapStrategy
{
  static final String RB_KEY = "MapZoomOutStrategy.";
  
  public MapZoomOutStrategy()
  {
    setSwing(false);
  }
  public MapZoomOutStrategy(boolean swing,SelectorActionUtil util)
  {
    this.setSwing(swing);
  }

  protected void initializeActionAttributes(BaseAction action, String areaType,Locale locale)
  {
    action.putValue("model", null);
    action.putValue("clickX", null);
    action.putValue("clickY", null);
    action.putValue("width", null);
    action.putValue("height", null);
    action.putValue("mapViewer", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("mapViewer").setVisible(false);
    action.setCommand(new MapZoomOutCommand("zoomout"));
  }

  protected void initialize()
  {
    // The superclass setup runs before the zoom-specific dynamic entries are added.
    super.initialize();
    addDynamicValueInfo("clickX", null, null);
    addDynamicValueInfo("clickY", null, null);
    addDynamicValueInfo("width", null, null);
    addDynamicValueInfo("height", null, null);
    addDynamicValueInfo("mapViewer", null, null);
  }


  public int getActionStatus(BaseAction action, ActionSupportFilter actionSupportFilter)
  {
    return 0;
  }

public void setActionAttributes(BaseAction action, ActionSupportFilter actionSupportFilter)
{
    super.setActionAttributes(action, actionSupportFilter);
    // Other action kinds skip this step, so their esriComponent value is left as it was.
    if (action instanceof HttpAction){
        BaseESRIMapChart map = (BaseESRIMapChart)((HttpAction)action).getAttribute("mapViewer");
        // Appends "ESRIMap" to the chart id, so a chart with id "map1" yields "map1ESRIMap".
        action.putValue("esriComponent", map.getId()+"ESRIMap");
    }
}


}
