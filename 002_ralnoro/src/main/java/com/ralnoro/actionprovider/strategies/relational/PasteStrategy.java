package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.PasteCommand;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.Resources;

import java.util.Locale;

import javax.swing.Action;

public class PasteStrategy extends BaseTableRowColumnStrategy {

  /** Resource key for retrieving strategy specific resources */
  final static String RB_KEY = "RelationalStrategy.";

  /** Default constructor */
  public PasteStrategy() {
  }// PasteStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public PasteStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// PasteStrategy()

  /**
   * This method will create/pre set action attributes
   * 
   * @param action action
   * @param localityType the locality key
   * @param locale the locale
   */
  protected void initializeActionAttributes(BaseAction action,
      String localityType, Locale locale) {
    super.initializeActionAttributes(action, localityType, locale);
    String pasteLabel = com.ralnoro.commands.relational.RB.getStringResource("PasteCommand.", "paste.txt",
      locale);

    action.setCommand(new PasteCommand(Util
        .getLabelWithoutMnemonic(pasteLabel),
        "com.ralnoro.actionprovider.SwingAction"));

    action.putValue(Action.SMALL_ICON, Resources.getImageIcon("Paste"));
    action.getAttributeDescriptor(Action.SMALL_ICON)
        .setSupplementalProperty("DYNAMIC", Boolean.FALSE);
    action.setReturnStatus(16);
  }// initializeActionAttributes()

  /**
   * This method will set the locale dependent attributes of the action
   * 
   * @param action the action to be modified
   * @param localityType the locality key
   * @param locale the locale
   */
  public void setLocaleDependentDefaultAttributes(BaseAction action,
      String localityType, Locale locale) {
    super.setLocaleDependentDefaultAttributes(action, localityType, locale);
    String pasteLabel = com.ralnoro.commands.relational.RB.getStringResource("PasteCommand.", "paste.txt",
      locale);
    setLabelAndMnemonicOnAction(action, pasteLabel);
  }// setLocaleDependentDefaultAttributes()

  /**
   * Disables the paste action if the maximum number of rows or columns is reached.
   */
  public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
    RelationalActionUtil util = (RelationalActionUtil)getUtilObject();
    return util.getViewerDisabledIfRowOrColumnMax(filter, super.getActionStatus(action, filter));
  }

}// PasteStrategy
