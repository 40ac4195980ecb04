package com.ralnoro.actionprovider;

import com.ralnoro.commands.DynamicAttributeCommandInterface;

import java.awt.event.ActionEvent;

/**
 * An action of a Swing viewer: a javax.swing.Action that applies its values
 * to its command and executes it when it is performed. A disabled action
 * does nothing.
 */
public class SwingAction extends BaseAction {

    public SwingAction() {
        super();
    }

    public SwingAction(DynamicAttributeCommandInterface command) {
        super(command);
    }

    public void actionPerformed(ActionEvent ev) {
        if (isEnabled()) {
            super.actionPerformed(ev);
        }
    }
}
