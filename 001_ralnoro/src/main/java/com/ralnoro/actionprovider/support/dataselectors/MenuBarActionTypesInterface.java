package com.ralnoro.actionprovider.support.dataselectors;

/**
 * The action types of the selector menu bars.
 */
public interface MenuBarActionTypesInterface {
    /** Opens the property sheet of the viewer. */
    public static final String SHOWPROPERTYSHEET_ACTION = "SHOWPROPERTYSHEET_ACTION";
    /** Exports the viewer's data to Excel. */
    public static final String EXPORT_TO_EXCEL_ACTION = "EXPORT_TO_EXCEL_ACTION";
    /** Opens the sort selector. */
    public static final String SORT_SELECTOR_ACTION = "SORT_SELECTOR_ACTION";
    /** Opens the filter selector. */
    public static final String ADVANCED_FILTER_SELECTOR_ACTION = "ADVANCED_FILTER_SELECTOR_ACTION";
}
