package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <code>CancelAction</code> provides an action to close the
 * wizard.
 *
 * @see Wizard
 */
public class CancelAction extends AbstractAction {
  protected Wizard wizard;

  /**
   * Create a cancel action for the wizard navigation panel. The action
   * sub-class and associated button will be localized.
   *
   * @param wizard the wizard associated with this action.
   */
  public CancelAction(Wizard wizard) {
    Util.setLabelAndMnemonicOnAction(this,
        RB.getStringResource(ButtonNavigationPanel.RB_KEY, "cancel.txt"));
    this.wizard = wizard;

    putValue(ButtonNavigationPanel.ACTION_COMMAND, ButtonNavigationPanel.CANCEL_COMMAND);
  }

  /**
   * Process the action for the CancelAction by passing it to the wizard's
   * button panel.
   *
   * @param e the action event which caused the action.
   */
  public void actionPerformed(ActionEvent e) {
    wizard.buttonPanel.actionPerformed(e);
  }
}
