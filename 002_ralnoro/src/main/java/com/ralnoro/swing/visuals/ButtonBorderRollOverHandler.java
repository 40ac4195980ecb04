package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

@SASScope
public class ButtonBorderRollOverHandler extends MouseAdapter implements FocusListener {

    private List buttonList;

    public ButtonBorderRollOverHandler() {
        super();
    }

    public ButtonBorderRollOverHandler(AbstractButton button) {
        addButton(button);
    }

    public boolean addButton(AbstractButton button) {
    	if (buttonList == null) {
            buttonList = new ArrayList();
        }
    	if (!buttonList.contains(button)) {
    		button.setContentAreaFilled(false);
            button.setBorderPainted(false);
	    	button.addMouseListener(this);
	    	button.addFocusListener(this);
	    	buttonList.add(button);
    		return true;
    	}
    	return false;
    }

    public boolean removeButton(AbstractButton button) {
    	if (buttonList == null) {
    		return false;
    	}
    	if (buttonList.contains(button)) {
	    	button.removeMouseListener(this);
	    	button.removeFocusListener(this);
	    	buttonList.remove(button);
    		return true;
    	}
    	return false;
    }

    // MouseListener Methods

    public void mouseEntered(MouseEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            updateButtonBorder((AbstractButton)e.getSource(), true);
        }
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            updateButtonBorder((AbstractButton)e.getSource(), false);
        }
    }

    private void updateButtonBorder(AbstractButton button, boolean mouseOver) {
        if (button.hasFocus() || mouseOver) {
            button.setBorderPainted(true);
            button.setContentAreaFilled(true);
        } else {
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
        }
    }

    // FocusListener Methods

    public void focusGained(FocusEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            updateButtonBorder((AbstractButton)e.getSource(), false);
        }
    }
    public void focusLost(FocusEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            updateButtonBorder((AbstractButton)e.getSource(), false);
        }
    }

}
