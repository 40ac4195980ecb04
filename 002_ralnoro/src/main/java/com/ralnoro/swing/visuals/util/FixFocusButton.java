package com.ralnoro.swing.visuals.util;

import javax.swing.JButton;

/**
 * A button that takes the focus when it is pressed, so that a field being edited
 * loses the focus (and commits its value) before the button's action runs.
 */
public class FixFocusButton extends JButton
{
    public FixFocusButton(String text)
    {
        super(text);
    }

    protected void fireActionPerformed(java.awt.event.ActionEvent event)
    {
        if (isFocusable() && !hasFocus()) {
            requestFocusInWindow();
        }
        super.fireActionPerformed(event);
    }

    protected void processMouseEvent(java.awt.event.MouseEvent e)
    {
        if (e.getID() == java.awt.event.MouseEvent.MOUSE_PRESSED && isEnabled() && isFocusable()) {
            requestFocusInWindow();
        }
        super.processMouseEvent(e);
    }
}
