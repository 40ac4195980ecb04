package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.MoveColumnCommand;

import java.util.Locale;

import javax.swing.Action;

public class MoveColumnLeftStrategy extends BaseMoveColumnStrategy {

  /** Resource key for retrieving strategy specific resources */
  final static String RB_KEY = "RelationalStrategy.";

  /** Default constructor */
  public MoveColumnLeftStrategy() {
  }// MoveColumnLeftStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public MoveColumnLeftStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// MoveColumnLeftStrategy()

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

    // 10 is the direction passed to the command (left)
    action.setCommand(new MoveColumnCommand(com.ralnoro.commands.relational.RB.getStringResource(
        "MoveColumnCommand.", "moveColumnLeft.txt", locale),
        "com.ralnoro.actionprovider.SwingAction", 10));
  }// initializeActionAttributes()

  /**
   * Sets locale dependent default action attributes.
   * 
   * @param action the action to be modified
   * @param localityType the localityKey
   * @param locale the locale
   */
  public void setLocaleDependentDefaultAttributes(BaseAction action,
      String localityType, Locale locale) {
    super.setLocaleDependentDefaultAttributes(action, localityType, locale);
    action.putValue(Action.NAME, com.ralnoro.commands.relational.RB.getStringResource("MoveColumnCommand.",
      "moveColumnLeft.txt", locale));
    action.getAttributeDescriptor(Action.NAME)
        .setSupplementalProperty("DYNAMIC", Boolean.FALSE);
  }// setLocaleDependentDefaultAttributes()

  protected void initialize() {
    super.initialize();
    if (isSwing()) {// Swing provider
      addDynamicValueInfo("distanceToMoveColumn", null,
        "moveColumnLeftAmount");
    }
  }

}// MoveColumnLeftStrategy
