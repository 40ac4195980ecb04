package com.ralnoro.servlet.tbeans.menubar.html;

/**
 * The menu bar that an action provider menu bar builds from the actions of its viewer.
 */
public class SelectorMenuBar extends MenuBar {
}
