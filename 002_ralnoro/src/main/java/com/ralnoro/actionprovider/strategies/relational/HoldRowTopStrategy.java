package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.HoldRowCommand;
import com.ralnoro.swing.visuals.util.Util;

import java.util.Locale;

public class HoldRowTopStrategy extends BaseHoldRowStrategy {

  /** Resource key for retrieving strategy specific resources */
  final static String RB_KEY = "RelationalStrategy.";

  /** Default constructor */
  public HoldRowTopStrategy() {
  }// HoldRowTopStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public HoldRowTopStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// HoldRowTopStrategy()

  /**
   * This method will create/pre set action attributes
   * 
   * @param action the action to be modified
   * @param localityKey the localityKey
   * @param locale the locale
   */
  protected void initializeActionAttributes(BaseAction action,
      String localityKey, Locale locale) {
    super.initializeActionAttributes(action, localityKey, locale);
    String holdRowTop = com.ralnoro.commands.relational.RB.getStringResource("HoldRowCommand.",
      "holdRowTop.txt", locale);

    action.setCommand(new HoldRowCommand(Util
        .getLabelWithoutMnemonic(holdRowTop),
        "com.ralnoro.actionprovider.SwingAction"));
  }// initializeActionAttributes()

  /**
   * This method will set the locale dependent attributes of the action
   * 
   * @param action the action to be modified
   * @param localityKey the localityKey
   * @param locale the locale
   */
  public void setLocaleDependentDefaultAttributes(BaseAction action,
      String localityKey, Locale locale) {
    super.setLocaleDependentDefaultAttributes(action, localityKey, locale);
    String holdRowTop = com.ralnoro.commands.relational.RB.getStringResource("HoldRowCommand.",
      "holdRowTop.txt", locale);
    setLabelAndMnemonicOnAction(action, holdRowTop);
  }// setLocaleDependentDefaultAttributes()

}// HoldRowTopStrategy
