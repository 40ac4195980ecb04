package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <code>BackAction</code> provides an action to navigate to the
 * previous page in the wizard.
 *
 * @see Wizard
 */
public class BackAction extends AbstractAction {
	protected Wizard wizard;

	/**
	 * Create an action to navigate to the previous page
	 * in the wizard.  The action sub-class and associated
	 * button will be localized.
	 * 
	 * @param wizard the wizard associated with this action.
	 */
	public BackAction(Wizard wizard) {
		Util.setLabelAndMnemonicOnAction(this,
			RB.getStringResource(ButtonNavigationPanel.RB_KEY, "back.txt"));
		this.wizard = wizard;
		
		putValue(ButtonNavigationPanel.ACTION_COMMAND, ButtonNavigationPanel.BACK_COMMAND);
	}
	
	/**
	 * Process the action for the BackAction, this will move to the previous page
	 * in the wizard.
	 * 
	 * @param e the action event which caused the action.
	 */
	public void actionPerformed(ActionEvent e) {
		wizard.buttonPanel.actionPerformed(e);
	}
}
