package com.ralnoro.actionprovider.support.dataselectors;

/**
 * The area of the selector menu bars (the toolbars above a table, chart or
 * map, from which the selectors are opened).
 */
public interface MenuBarAreaInterface {
    /** The toolbar of a selector menu bar. */
    public static final String MENU_BAR_AREA = "MENU_BAR_AREA";
}
