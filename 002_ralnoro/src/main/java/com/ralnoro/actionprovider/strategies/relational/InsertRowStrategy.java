package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.InsertRowCommand;
import com.ralnoro.swing.visuals.util.Util;

import java.util.Locale;

public class InsertRowStrategy extends BaseTableRowStrategy {

  /** Resource key for retrieving strategy specific resources */
  final static String RB_KEY = "RelationalStrategy.";

  /** Default constructor */
  public InsertRowStrategy() {
  }// InsertRowStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public InsertRowStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// InsertRowStrategy()

  /**
   * This method will create/pre set action attributes
   * 
   * @param action action
   * @param localityType the localityKey
   * @param locale the locale
   */
  protected void initializeActionAttributes(BaseAction action,
      String localityType, Locale locale) {
    super.initializeActionAttributes(action, localityType, locale);
    String insertRow = com.ralnoro.commands.relational.RB.getStringResource("InsertRowCommand.",
      "insertRow.txt", locale);

    action.setCommand(new InsertRowCommand(Util
        .getLabelWithoutMnemonic(insertRow), "com.ralnoro.actionprovider.SwingAction"));
    action.setReturnStatus(16);
  }// initializeActionAttributes()

  /**
   * This method will set the locale dependent attributes of the action
   * 
   * @param action the action to be modified
   * @param localityType the localityKey
   * @param locale the locale
   */
  public void setLocaleDependentDefaultAttributes(BaseAction action,
      String localityType, Locale locale) {
    super.setLocaleDependentDefaultAttributes(action, localityType, locale);
    String insertRow = com.ralnoro.commands.relational.RB.getStringResource("InsertRowCommand.",
      "insertRow.txt", locale);
    setLabelAndMnemonicOnAction(action, insertRow);
  }// setLocaleDependentDefaultAttributes()

}// InsertRowStrategy
