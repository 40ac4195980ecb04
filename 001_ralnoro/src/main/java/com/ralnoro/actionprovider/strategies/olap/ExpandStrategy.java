package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.commands.olap.ExpandCommand;

import java.util.Locale;

/**
 * Expands the member of a header of an OLAP table. The model and the
 * member (the filter's "model" and "tupleElement") go to the command.
 */
public class ExpandStrategy extends BaseOLAPModelStrategy
{
  static final String RB_KEY = "OLAPStrategy.";

  protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale)
  {
    String name = RB.getStringResource(RB_KEY, "expand.txt", locale);
    action.putValue("Name", name);
    action.putValue("model", null);
    action.putValue("tupleElement", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("tupleElement").setVisible(false);
    action.setCommand(new ExpandCommand(name));
  }

  protected void initialize()
  {
    super.initialize();
    addDynamicValueInfo("tupleElement", null, null);
  }
}
