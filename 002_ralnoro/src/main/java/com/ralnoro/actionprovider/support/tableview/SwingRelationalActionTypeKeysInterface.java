/*
 * Holds the string keys that name the action types of the Swing table view; a table view support
 * can pass one of them as the actionType argument of createAndRegisterAction.
 */
package com.ralnoro.actionprovider.support.tableview;

/**
 * The action types of the Swing table view. The name of each constant is
 * its value.
 */
public interface SwingRelationalActionTypeKeysInterface {
    /**
     * Keys are matched as plain strings, so every value must stay distinct: two constants sharing
     * a value would name one action type, and changing a value changes the key an action is
     * registered under.
     */
    public static final String CUT_ACTION = "CUT_ACTION";
    public static final String COPY_ACTION = "COPY_ACTION";
    public static final String PASTE_ACTION = "PASTE_ACTION";
    public static final String CLEAR_ACTION = "CLEAR_ACTION";
    public static final String EXPORT_TO_EXCEL_ACTION = "EXPORT_TO_EXCEL_ACTION";
    public static final String HIDE_COLUMN_ACTION = "HIDE_COLUMN_ACTION";
    public static final String SHOW_COLUMN_ACTION = "SHOW_COLUMN_ACTION";
    public static final String SHOW_ALL_COLUMNS_ACTION = "SHOW_ALL_COLUMNS_ACTION";
    public static final String HOLD_COLUMN_LEFT_ACTION = "HOLD_COLUMN_LEFT_ACTION";
    public static final String HOLD_COLUMN_RIGHT_ACTION = "HOLD_COLUMN_RIGHT_ACTION";
    public static final String RELEASE_COLUMN_ACTION = "RELEASE_COLUMN_ACTION";
    public static final String RELEASE_SELECTED_COLUMN_ACTION = "RELEASE_SELECTED_COLUMN_ACTION";
    public static final String RELEASE_ALL_COLUMNS_ACTION = "RELEASE_ALL_COLUMNS_ACTION";
    /**
     * The row keys mirror the column hold keys above, with top and bottom in place of left and
     * right, and add HOLD_ROW_MENU_ACTION, which has no column counterpart here.
     */
    public static final String HOLD_ROW_TOP_ACTION = "HOLD_ROW_TOP_ACTION";
    public static final String HOLD_ROW_BOTTOM_ACTION = "HOLD_ROW_BOTTOM_ACTION";
    public static final String HOLD_ROW_MENU_ACTION = "HOLD_ROW_MENU_ACTION";
    public static final String RELEASE_ROW_ACTION = "RELEASE_ROW_ACTION";
    public static final String RELEASE_SELECTED_ROW_ACTION = "RELEASE_SELECTED_ROW_ACTION";
    public static final String RELEASE_ALL_ROWS_ACTION = "RELEASE_ALL_ROWS_ACTION";
    public static final String MOVE_COLUMN_MENU_ACTION = "MOVE_COLUMN_MENU_ACTION";
    public static final String MOVE_COLUMN_LEFT_ACTION = "MOVE_COLUMN_LEFT_ACTION";
    public static final String MOVE_COLUMN_RIGHT_ACTION = "MOVE_COLUMN_RIGHT_ACTION";
    /**
     * The table view supports also define a DRAG_COLUMN_AREA; that constant names an area, while
     * this one names an action type, and the two are not interchangeable.
     */
    public static final String DRAG_COLUMN_ACTION = "DRAG_COLUMN_ACTION";
    public static final String ADD_ROW_ACTION = "ADD_ROW_ACTION";
    public static final String INSERT_ROW_ACTION = "INSERT_ROW_ACTION";
    public static final String DELETE_ROW_ACTION = "DELETE_ROW_ACTION";
    public static final String COMMIT_INSERTED_ROW_ACTION = "COMMIT_INSERTED_ROW_ACTION";
    public static final String CANCEL_ROW_INSERT_ACTION = "CANCEL_ROW_INSERT_ACTION";
    public static final String CLEAR_SORT_ACTION = "CLEAR_SORT_ACTION";
    public static final String SORT_COLUMN_ASCENDING_ACTION = "SORT_COLUMN_ASCENDING_ACTION";
    public static final String SORT_COLUMN_DESCENDING_ACTION = "SORT_COLUMN_DESCENDING_ACTION";
    /**
     * Five keys from here to the end carry the SELECTOR_ACTION suffix; TOTALS_ACTION is the only
     * key in this tail without it.
     */
    public static final String SORT_SELECTOR_ACTION = "SORT_SELECTOR_ACTION";
    public static final String SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION = "SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION";
    public static final String ADVANCED_FILTER_SELECTOR_ACTION = "ADVANCED_FILTER_SELECTOR_ACTION";
    public static final String DATAITEM_SELECTOR_ACTION = "DATAITEM_SELECTOR_ACTION";
    public static final String TOTALS_ACTION = "TOTALS_ACTION";
    public static final String PERCENT_CALCULATIONS_SELECTOR_ACTION = "PERCENT_CALCULATIONS_SELECTOR_ACTION";
}
