package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

import java.util.Locale;

import javax.swing.Action;

public class HoldRowMenuStrategy extends BaseRelationalStrategy {

  /** Resource key for retrieving strategy specific resources */
  final static String RB_KEY = "RelationalStrategy.";

  /** Default constructor */
  public HoldRowMenuStrategy() {
  }// HoldRowMenuStrategy()

  /**
   * Initializes the action strategy with Swing properties.
   * 
   * @param swing true if the provider is a Swing provider
   * @param util the util object
   */
  public HoldRowMenuStrategy(boolean swing, RelationalActionUtil util) {
    super(swing, util);
  }// HoldRowMenuStrategy()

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

    action.putValue(Action.NAME, RB.getStringResource(RB_KEY,
      "holdRowLabel.txt"));
    action.getAttributeDescriptor(Action.NAME)
        .setSupplementalProperty("DYNAMIC", Boolean.FALSE);

    action.setReturnStatus(32);
  }// initializeActionAttributes()

  /**
   * Disables the row hold menu if the selected row is uncommitted.
   * 
   * @param action the action
   * @param filter the filter
   * @return the return status
   */
  public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
    RelationalActionUtil util = (RelationalActionUtil)getUtilObject();
    return util.getViewerDisabledIfUncommittedRow(filter, super.getActionStatus(action, filter));
  }// getActionStatus()

}// HoldRowMenuStrategy
