package com.ralnoro.swing;

import javax.swing.SwingConstants;

/**
 * The position and direction constants of the Swing components (those of
 * <code>SwingConstants</code>: LEFT, CENTER, RIGHT, LEADING, TRAILING, TOP, BOTTOM, ...).
 */
public interface Constants extends SwingConstants
{
}
