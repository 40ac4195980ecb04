package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.commands.olap.CollapseCommand;

import java.util.Locale;

/**
 * Collapses the expanded member of a header of an OLAP table. The model and the
 * member (the filter's "model" and "tupleElement") go to the command.
 */
public class CollapseStrategy extends BaseOLAPModelStrategy
{
  static final String RB_KEY = "OLAPStrategy.";

  protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale)
  {
    String name = RB.getStringResource(RB_KEY, "collapse.txt", locale);
    action.putValue("Name", name);
    action.putValue("model", null);
    action.putValue("tupleElement", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("tupleElement").setVisible(false);
    action.setCommand(new CollapseCommand(name));
  }

  protected void initialize()
  {
    super.initialize();
    addDynamicValueInfo("tupleElement", null, null);
  }
}
