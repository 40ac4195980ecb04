package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ReleaseAllRowsCommand;
import com.ralnoro.swing.visuals.util.Util;

import java.util.Locale;

public class ReleaseAllRowsStrategy extends BaseHoldRowStrategy {

  /** Resource key for retrieving strategy specific resources */
  final static String RB_KEY = "RelationalStrategy.";

  /** Default constructor */
  public ReleaseAllRowsStrategy() {
  }// ReleaseAllRowsStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public ReleaseAllRowsStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// ReleaseAllRowsStrategy()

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
    String releaseAllRows = com.ralnoro.commands.relational.RB.getStringResource("ReleaseAllRowsCommand.",
      "releaseAllRows.txt", locale);

    action.setCommand(new ReleaseAllRowsCommand(Util
        .getLabelWithoutMnemonic(releaseAllRows),
        "com.ralnoro.actionprovider.SwingAction"));
    action.setReturnStatus(16);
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
    String releaseAllRows = com.ralnoro.commands.relational.RB.getStringResource("ReleaseAllRowsCommand.",
      "releaseAllRows.txt", locale);
    setLabelAndMnemonicOnAction(action, releaseAllRows);
  }// setLocaleDependentDefaultAttributes()

}// ReleaseAllRowsStrategy
