package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.HoldRowCommand;
import com.ralnoro.swing.visuals.util.Util;

import java.util.Locale;

public class HoldRowBottomStrategy extends BaseHoldRowStrategy {

  /** Resource key for retrieving strategy specific resources */
  final static String RB_KEY = "RelationalStrategy.";

  /** Default constructor */
  public HoldRowBottomStrategy() {
  }// HoldRowBottomStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public HoldRowBottomStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// HoldRowBottomStrategy()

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
    String holdRowBottom = com.ralnoro.commands.relational.RB.getStringResource("HoldRowCommand.",
      "holdRowBottom.txt", locale);

    // 3 is the position passed to the command (bottom)
    action.setCommand(new HoldRowCommand(Util
        .getLabelWithoutMnemonic(holdRowBottom),
        "com.ralnoro.actionprovider.SwingAction", 3));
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
    String holdRowBottom = com.ralnoro.commands.relational.RB.getStringResource("HoldRowCommand.",
      "holdRowBottom.txt", locale);
    setLabelAndMnemonicOnAction(action, holdRowBottom);
  }// setLocaleDependentDefaultAttributes()

}// HoldRowBottomStrategy
