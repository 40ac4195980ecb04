package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.commands.olap.DrillUpCommand;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.Locale;

/**
 * Drills up from a level of an OLAP table: the level of a title (the
 * filter's "uniqueLevelName"), or that of the member of a header.
 */
public class DrillUpStrategy extends BaseOLAPModelStrategy
{
  static final String RB_KEY = "OLAPStrategy.";

  protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale)
  {
    String name = RB.getStringResource(RB_KEY, "drillUp.txt", locale);
    action.putValue("Name", name);
    action.putValue("model", null);
    action.putValue("uniqueLevelName", null);

    action.getAttributeDescriptor("model").setVisible(false);
    action.getAttributeDescriptor("uniqueLevelName").setVisible(false);
    action.setCommand(new DrillUpCommand(name));
  }

  protected void initialize()
  {
    super.initialize();
    // Read from the filter attribute of the same name, which getActionStatus may overwrite for a
    // header.
    addDynamicValueInfo("uniqueLevelName", null, null);
  }

  /**
   * A header gives the filter the level of its member first, as the map's
   * drill up command gives it the map's level.
   */
  public int getActionStatus(BaseAction action, ActionSupportFilter filter)
  {
    // This writes into the filter itself. A header's member level overrides a title's
    // "uniqueLevelName", and later reads of the filter see the member's level.
    Object element = filter.getAttribute("tupleElement");
    if (element instanceof TupleElementInterface)
    {
      try
      {
        filter.setAttribute("uniqueLevelName", ((TupleElementInterface)element).getUniqueLevelName());
      }
      catch (OLAPException e)
      {
        // A member whose level cannot be read or set disables the action without asking the
        // command.
        return ActionStatusKeysInterface.MODEL_MEMBER_DISABLED;
      }
      catch (AttributeSetException e)
      {
        return ActionStatusKeysInterface.MODEL_MEMBER_DISABLED;
      }
    }
    return super.getActionStatus(action, filter);
  }
}
