package com.ralnoro.swing.visuals.wizard2;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <code>HelpAction</code> provides an action for requesting help in the
 * wizard.
 *
 * @see Wizard
 */
public class HelpAction extends AbstractAction {
    protected Wizard wizard;

    /**
     * Create an help action for the wizard navigation panel. The action
     * sub-class and associated button will be localized.
     *
     * @param wizard the wizard associated with this action.
     */
    public HelpAction(Wizard wizard) {
        Util.setLabelAndMnemonicOnAction(
            this,
            RB.getStringResource(ButtonNavigationPanel.RB_KEY, "help.txt")
            );
        this.wizard = wizard;

        putValue(ButtonNavigationPanel.ACTION_COMMAND, ButtonNavigationPanel.HELP_COMMAND);
    }

    /**
     * Process the action for the HelpAction by passing it to the wizard's
     * button panel.
     *
     * @param e the action event which caused the action.
     */
    public void actionPerformed(ActionEvent e) {
        wizard.buttonPanel.actionPerformed(e);
    }
}
