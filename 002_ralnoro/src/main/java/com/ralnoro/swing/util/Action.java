package com.ralnoro.swing.util;

/**
 * An action of the action provider framework. It is a Swing action, so the
 * Swing components (menu items, buttons) can be built directly from it;
 * the keys of its values are those of {@link javax.swing.Action} plus the
 * supplemental keys ("Label", "SmallIconName", "GroupName", "URL", ...).
 */
public interface Action extends javax.swing.Action {

    /**
     * Performs the action as if it had been triggered by the user.
     */
    public void performAction();
}
