/*
 * Sets up an OLAP map "set measure" action. initializeActionAttributes creates empty model,
 * measure and map-viewer slots, hides model and the viewer, and attaches a MapSetMeasureCommand.
 * initialize registers the measure and viewer as dynamic values.
 */
package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.commands.MapSetMeasureCommand;
import com.ralnoro.actionprovider.util.dataselector.SelectorActionUtil;

import java.util.Locale;

public class MapSetMeasureStrategy extends BaseOLAPModelStrategy
{
  static final String RB_KEY = "OLAPStrategy.";
  
  public MapSetMeasureStrategy()
  {
    setSwing(false);
  }
  public MapSetMeasureStrategy(boolean swing,SelectorActionUtil util)
  {
    this.setSwing(swing);
  }


  protected void initializeActionAttributes(BaseAction action, String areaType,Locale locale)
  {
    action.putValue("model", null);
    action.putValue("measure", null);
    action.putValue("mapViewer", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("mapViewer").setVisible(false);
    action.setCommand(new MapSetMeasureCommand("setmeasure"));

  }

  protected void initialize()
  {
    super.initialize();
    addDynamicValueInfo("measure", null, null);
    addDynamicValueInfo("mapViewer", null, null);
  }
  public int getActionStatus(BaseAction action, ActionSupportFilter actionSupportFilter)
  {

    return  0;
  }

}
