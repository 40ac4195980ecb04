/*
 * Sets up a map "select" action. initializeActionAttributes creates empty model, click-coordinate,
 * control-key and map-viewer slots on the action and attaches a MapSelectCommand, and initialize
 * marks those per-click values as dynamic. For HTTP actions, setActionAttributes then reads the
 * attached map chart and publishes its component id.
 */
package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.commands.MapSelectCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;
import com.ralnoro.servlet.tbeans.graphics.BaseESRIMapChart;

import java.util.Locale;

public class MapSelectStrategy extends BaseMapStrategy
{
  static final String RB_KEY = "MapSelectStrategy.";

  public MapSelectStrategy()
  {
    setSwing(false);
  }
  public MapSelectStrategy(boolean swing,SelectorActionUtil util)
  {
    this.setSwing(swing);
  }

  protected void initializeActionAttributes(BaseAction action, String areaType,Locale locale)
  {
    action.putValue("model", null);
    action.putValue("clickX", null);
    action.putValue("clickY", null);
    action.putValue("controlPressed", null);
    action.putValue("mapViewer", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("mapViewer").setVisible(false);
    action.setCommand(new MapSelectCommand("select"));
  }

  protected void initialize()
  {
    // The superclass setup runs first, so these dynamic entries are added after it.
    super.initialize();
    addDynamicValueInfo("clickX", null, null);
    addDynamicValueInfo("clickY", null, null);
    addDynamicValueInfo("controlPressed", null, null);
    addDynamicValueInfo("mapViewer", null, null);
  }


  public int getActionStatus(BaseAction action, ActionSupportFilter actionSupportFilter)
  {
    return 0;
  }

public void setActionAttributes(BaseAction action, ActionSupportFilter actionSupportFilter)
{
    super.setActionAttributes(action, actionSupportFilter);
    // Non-HTTP actions skip this step, so their esriComponent value is left as it was.
    if (action instanceof HttpAction){
        BaseESRIMapChart map = (BaseESRIMapChart)((HttpAction)action).getAttribute("mapViewer");
        // Appends "ESRIMap" to the chart id, so a chart with id "map1" yields "map1ESRIMap".
        action.putValue("esriComponent", map.getId()+"ESRIMap");
    }
}


}
