package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <code>Next_FinishAction</code> provides an action for navigating forwards or
 * finishing the wizard.
 *
 * @see Wizard
 */
public class Next_FinishAction extends AbstractAction {
	protected Wizard wizard;

	/**
	 * Create an action to navigate to the next page in the wizard or finish. The 
	 * action sub-class and associated button will be localized.
	 *
	 * @param wizard the wizard associated with this action.
	 */
	public Next_FinishAction(Wizard wizard) {
		Util.setLabelAndMnemonicOnAction(this,
			RB.getStringResource(ButtonNavigationPanel.RB_KEY, "next.txt"));
		this.wizard = wizard;

		putValue(ButtonNavigationPanel.ACTION_COMMAND, ButtonNavigationPanel.NEXT_FINISH_COMMAND);
	}

	/**
	 * Process the action for the Next_FinishAction, this will move to the next page
	 * in the wizard or finish the wizard.
	 *
	 * @param e the action event which caused the action.
	 */
	public void actionPerformed(ActionEvent e) {
		wizard.buttonPanel.actionPerformed(e);
	}
}
