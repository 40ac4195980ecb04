package com.ralnoro.swing.adapters;

import com.ralnoro.codepolicy.SASScope;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This adapter is used to monitor when an AbstractButton finds itself being
 * rolled-over (when the mouse is over the button). This change in action is
 * used to show/hide the button's border which provides some visual control
 * over when and to which the button is being highlighted to.
 * 
 */
@SASScope
public class ButtonRolloverAdapter implements ChangeListener {

    // if the button initially came in on rollover (we cannot assume off)
    protected boolean initRollover;
    // the button that we are using this adapter on
    protected AbstractButton button;

    // PUBLIC **************************************************************>>

    /**
     * Creates a new instance of a ButtonRolloverAdapter.
     * <p>
     * 
     * @param button
     *            the button that we are going to monitor
     */
    public ButtonRolloverAdapter(AbstractButton button) {
        setButton(button);
    }

    /**
     * Returns the button that this adapter is revolving around.
     * <p>
     * 
     * @return the button that this adapter is listening to
     */
    public AbstractButton getButton() {
        return button;
    }

    /**
     * Sets the button that this adapter should revolve around.
     * <p>
     * 
     * @param button
     *            the button that we are going to monitor
     */
    public void setButton(AbstractButton button) {
        if (this.button != null) {
            this.button.getModel().removeChangeListener(this);
        }
        this.button = button;
        initButton();
        if (this.button != null) {
            this.initRollover = this.button.getModel().isRollover();
            button.getModel().addChangeListener(this);
        }
    }

    // hide the border and enable rollover on the monitored button
    protected void initButton() {
        if (button == null) {
            return;
        }
        button.setBorderPainted(false);
        button.setRolloverEnabled(true);
    }

    // **********************************************************************>>
    // ChangeListener Implementation
    // **********************************************************************>>

    /**
     * Implementation for ChangeListener.
     * <p>
     * 
     * @param e
     *            the event that was fired
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        Object eSource = e.getSource();
        if ((eSource instanceof ButtonModel)) {
            if (initRollover != button.getModel().isRollover()) {
                initRollover = button.getModel().isRollover();
                buttonRolloverChanged(initRollover);
            }
        }
    }

    /**
     * Telegraph the change in the rollover of the button to subclasses.
     * <p>
     * 
     * @param rollover
     *            whether we are on rollover or not
     */
    protected void buttonRolloverChanged(boolean rollover) {
        button.setBorderPainted(rollover);
    }
}
