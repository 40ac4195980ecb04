/*
 * Sets up an OLAP map drill-down action. It creates empty model, click-coordinate and map-viewer
 * slots, hides model and mapViewer, and attaches a MapDrillDownCommand. The command's label comes
 * from the "OLAPStrategy." resources for the given locale.
 */
package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapDrillDownCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

public class MapDrillDownStrategy extends BaseOLAPModelStrategy
{
  static final String RB_KEY = "OLAPStrategy.";
  
  public MapDrillDownStrategy()
  {
    setSwing(false);
  }
  public MapDrillDownStrategy(boolean swing,SelectorActionUtil util)
  {
    this.setSwing(swing);
  }


  protected void initializeActionAttributes(BaseAction action, String areaType,Locale locale)
  {
    action.putValue("model", null);
    action.putValue("clickX", null);
    action.putValue("clickY", null);
    action.putValue("mapViewer", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("mapViewer").setVisible(false);

    action.setCommand(new MapDrillDownCommand(RB.getStringResource(RB_KEY,"drillDown.txt",locale),isSwing()));

  }

  protected void initialize()
  {
    // Adds the click point and viewer as dynamic values after the superclass setup.
    super.initialize();
    addDynamicValueInfo("clickX",null,null);
    addDynamicValueInfo("clickY",null,null);
    addDynamicValueInfo("mapViewer", null, null);
  }
  public int getActionStatus(BaseAction action, ActionSupportFilter actionSupportFilter)
  {

    return  0;
  }
}
