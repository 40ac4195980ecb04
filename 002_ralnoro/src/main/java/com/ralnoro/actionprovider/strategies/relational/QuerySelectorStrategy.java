package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.dataselectors.dataitems.DataItemSelector;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.Action;

/**
 * Strategy for the query (data item) selector. One dialog is cached per viewer in a static map
 * shared by all instances.
 */
public class QuerySelectorStrategy extends BaseSelectorStrategy {

  /** Resource key for retrieving strategy specific resources */
  static final String RB_KEY = "RelationalStrategy.";

  /** Holds a map of viewers and their query selectors */
  private static Map viewerToSelectorsMap = new HashMap(7, 1.0f);

  /** Default constructor */
  public QuerySelectorStrategy() {
    super();
  }// QuerySelectorStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public QuerySelectorStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// QuerySelectorStrategy()

  /**
   * This method will create/pre set action attributes
   * 
   * @param action action
   * @param localityType the localityType
   * @param locale the locale
   */
  protected void initializeActionAttributes(BaseAction action,
      String localityType, Locale locale) {
    super.initializeActionAttributes(action, localityType, locale);

    try {
      // The command is loaded by name and needs an accessible no-argument constructor. On a caught
      // failure no command is set, and getActionStatus then disables non-custom actions.
      Class commandClass = Class
          .forName("com.ralnoro.commands.dataselectors.DataItemSelectorCommand");
      action.setCommand((BaseSelectorCommand) commandClass.newInstance());
      // The name is set after construction because newInstance takes no arguments. This uses the
      // overload without a locale.
      action.getCommand().setName(
        RB.getStringResource(RB_KEY, "querySelectorLabel.txt"));
    } catch (ClassNotFoundException cnfe) {
    } catch (InstantiationException ie) {
    } catch (IllegalAccessException iae) {
    }
  }// initializeActionAttributes()

  /**
   * This method will set the locale dependent attributes of the action
   * 
   * @param action the action to be modified
   * @param localityType the localityType
   * @param locale the locale
   */
  public void setLocaleDependentDefaultAttributes(BaseAction action,
      String localityType, Locale locale) {
    super.setLocaleDependentDefaultAttributes(action, localityType, locale);
    action.putValue(Action.NAME, RB.getStringResource(RB_KEY,
      "querySelectorLabel.txt", locale));
    action.getAttributeDescriptor(Action.NAME)
        .setSupplementalProperty("DYNAMIC", Boolean.FALSE);
  }// setLocaleDependentDefaultAttributes()

  /**
   * This method will set relevant action attributes
   * 
   * @param action action
   * @param filter the filter
   */
  public void setActionAttributes(BaseAction action, ActionSupportFilter filter) {
    super.setActionAttributes(action, filter);

    // With no viewer there is no parent frame, so only the base attributes are applied.
    Object viewer = filter.getViewer();
    if (viewer == null) {
      return;
    }
    // Retrieve the selector dialog if it has already been created
    SelectorDialog selectorDialog = (SelectorDialog) viewerToSelectorsMap
        .get(viewer);
    // The panel here is built directly rather than through reflection, so a dialog is always
    // created and cached for a new viewer.
    if (selectorDialog == null) {
      // The selector dialog has not been created, so instantiate it
      BaseSwingSelectorPanel selectorPanel = new DataItemSelector();
      selectorDialog = new SelectorDialog(Util
          .getParentFrame((Component) viewer), selectorPanel, true);
      selectorDialog.pack();

      // Place the created selector dialog in the viewerToSelectorsMap
      // so it can be retrieved if needed
      viewerToSelectorsMap.put(viewer, selectorDialog);
    }

    ((BaseSwingSelectorPanel) selectorDialog.getPanel()).setCommand(action
        .getCommand());
    // Callers read the dialog back from the action under the "selector" key.
    action.putValue("selector", selectorDialog);
  }// setActionAttributes()

  /**
   * Returns the action status, disabled if no command is available for a
   * non-custom action.
   * 
   * @param action the action
   * @param filter the filter
   * @return the action status
   */
  public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
    // The status starts from the base class and is only ever widened below.
    int currentStatus = super.getActionStatus(action, filter);

    // If the command is not available, disable the action immediately
    if (!action.isCustom() && action.getCommand() == null) {
      // The bitwise OR keeps every flag already in the base status. Custom actions are exempt from
      // this check.
      currentStatus = currentStatus | 0x80;
    }

    return currentStatus;
  }// getActionStatus()

}// QuerySelectorStrategy
