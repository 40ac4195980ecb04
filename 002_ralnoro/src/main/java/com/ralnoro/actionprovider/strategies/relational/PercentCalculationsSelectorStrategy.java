package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.dataselectors.BaseSelectorCommand;
import com.ralnoro.swing.visuals.dataselectors.BaseSwingSelectorPanel;
import com.ralnoro.swing.visuals.dataselectors.SelectorDialog;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Strategy for the percent calculations selector. One dialog is built per viewer and cached in a
 * static map shared by every instance of this class.
 */
public class PercentCalculationsSelectorStrategy extends BaseSelectorStrategy {

  /** Resource key for retrieving strategy specific resources */
  static final String RB_KEY = "RelationalStrategy.";

  /** Holds a map of viewers and their percentCalculations selectors */
  private static Map viewerToSelectorsMap = new HashMap(7, 1.0f);

  /** Default constructor */
  public PercentCalculationsSelectorStrategy() {
    super();
  }// PercentCalculationsSelectorStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public PercentCalculationsSelectorStrategy(boolean swing,
      RelationalActionUtil util) {
    super(swing, util);
  }// PercentCalculationsSelectorStrategy()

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

    // The command class is loaded by name at runtime. If any of the caught reflection steps fails,
    // the catch blocks do nothing, and the action keeps whatever command the superclass left.
    try {
      // Add the command to execute, loaded by name
      Class commandClass = Class
          .forName("com.ralnoro.commands.dataselectors.PercentCalculationsCommand");
      // constructor(String name, boolean)
      Class params[] = { String.class, boolean.class };
      // The order must match params: the String name first, then Boolean.TRUE, which reflection
      // unboxes into the boolean parameter.
      Object args[] = { RB.getStringResource(RB_KEY,
        "percentCalculations.txt"), Boolean.TRUE };
      Constructor ctor = commandClass.getConstructor(params);
      Object oCmd = ctor.newInstance(args);
      // The loaded class must be a BaseSelectorCommand. A ClassCastException is not among the
      // caught exceptions.
      action.setCommand((BaseSelectorCommand) oCmd);
    } catch (ClassNotFoundException cnfe) {
    } catch (InstantiationException ie) {
    } catch (IllegalAccessException iae) {
    } catch (InvocationTargetException ite) {
    } catch (NoSuchMethodException cnse) {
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
    // A single resource string supplies both the label and the mnemonic.
    String label = RB.getStringResource(RB_KEY, "percentCalculations.txt", locale);
    setLabelAndMnemonicOnAction(action, label);
  }// setLocaleDependentDefaultAttributes()

  /**
   * This method will set relevant action attributes
   * 
   * @param action action
   * @param filter the filter
   */
  public void setActionAttributes(BaseAction action, ActionSupportFilter filter) {
    super.setActionAttributes(action, filter);

    // With no viewer there is no frame to parent a dialog, so only the base attributes are
    // applied.
    Object viewer = filter.getViewer();
    if (viewer == null) {
      return;
    }
    // Retrieve the selector dialog if it has already been created
    SelectorDialog selectorDialog = (SelectorDialog) viewerToSelectorsMap
        .get(viewer);
    // The first call for a viewer builds and caches its dialog. Later calls reuse it and only
    // rebind the command.
    if (selectorDialog == null) {
      // The selector dialog has not been created, so instantiate it
      try {
        Class selectorClass = Class
            .forName("com.ralnoro.swing.visuals.dataselectors.calculations.percent.PercentCalculationsSelector");
        // newInstance needs an accessible no-argument constructor on the selector class.
        BaseSwingSelectorPanel selectorPanel = (BaseSwingSelectorPanel) selectorClass
            .newInstance();
        // The viewer must be a Component, since it is cast to find the parent frame.
        selectorDialog = new SelectorDialog(Util
            .getParentFrame((Component) viewer), selectorPanel, true);
        // The dialog is packed once before caching, so every reuse shows it already sized.
        selectorDialog.pack();

        // Place the created selector dialog in the viewerToSelectorsMap
        // so it can be retrieved if needed
        viewerToSelectorsMap.put(viewer, selectorDialog);
      } catch (ClassNotFoundException exception) {
        exception.printStackTrace();
      } catch (InstantiationException exception) {
        exception.printStackTrace();
      } catch (IllegalAccessException exception) {
        exception.printStackTrace();
      }
    }

    // If creation failed, nothing was cached. The next call tries again, and this call leaves the
    // action unchanged.
    if (selectorDialog == null) {
      return;
    }
    ((BaseSwingSelectorPanel) selectorDialog.getPanel()).setCommand(action
        .getCommand());
    // Callers read the dialog back from the action under the "selector" key.
    action.putValue("selector", selectorDialog);
  }// setActionAttributes()

}// PercentCalculationsSelectorStrategy
