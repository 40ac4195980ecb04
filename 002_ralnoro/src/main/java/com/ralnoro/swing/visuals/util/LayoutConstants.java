package com.ralnoro.swing.visuals.util;

import java.awt.Insets;

/**
 * Spacing shared by the Swing components.
 */
public interface LayoutConstants
{
    /** No margin, for icon-only buttons. */
    public static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

    /** The margin of a small "..." button beside a field. */
    public static final Insets DOTS_BUTTON_INSETS = new Insets(0, 2, 0, 2);
}
