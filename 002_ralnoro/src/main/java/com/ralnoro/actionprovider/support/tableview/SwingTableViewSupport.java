/*
 * Supplies the Swing table view's actions, grouped by screen area, and the menu layouts that
 * arrange them. createDefaultActions first runs the base class setup, then registers action keys
 * for the toolbar, row header, column header, data cell and drag column areas, and attaches an
 * ActionOrderList to each area except the drag area. The order lists only refer to action keys
 * that the register methods create in the same area. getActionCount says how many copies of a
 * dynamic action to show, newActionInstance builds an action with its strategy, and validArea
 * decides whether an Area applies to the current filter.
 */
package com.ralnoro.actionprovider.support.tableview;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionProviderMapPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.strategies.relational.SwingRelationalActionStrategyFactory;
import com.ralnoro.actionprovider.support.DynamicActionCountInterface;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.tableview.TableViewUtil;
import com.ralnoro.swing.visuals.tableview.actions.AddRowAction;
import com.ralnoro.swing.visuals.tableview.actions.DeleteRowAction;
import com.ralnoro.swing.visuals.tableview.actions.MoveColumnAction;
import com.ralnoro.swing.visuals.tableview.actions.SelectorAction;
import com.ralnoro.swing.visuals.tableview.actions.SortAction;
import com.ralnoro.swing.visuals.tableview.actions.TableViewAction;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Concrete subclass of <b>BaseTableViewSupport</b>, which implements a
 * Swing based ActionProvider.  Provides the TableView-specific
 * ActionProvider.
 * <br>
 * Actions are created by and retrieved from a SwingTableViewSupport object
 * by providing an Area and an Action Type key that is appropriate for that
 * Area.
 */
public class SwingTableViewSupport extends BaseTableViewSupport
                                      implements DynamicActionCountInterface,
                                      SwingRelationalActionTypeKeysInterface,
                                      SwingTableViewAreaInterface {

    /**
     * The class is handed to the base class; newActionInstance builds nothing and returns null
     * when getActionClass() yields null.
     */
    public SwingTableViewSupport(Class actionClass) {
        super(actionClass);
    }

    /**
     * The base class registrations run first, so these entries add to them rather than replace
     * them.
     */
    protected void registerDynamicValueInfo() {
        super.registerDynamicValueInfo();
        // Each table area is paired with the "column" and "modelColumn" names; validArea reads the
        // filter attributes of those same names when it matches column header and data cell areas.
        addDynamicValueInfo("TITLE_AREA", "column", null, null, "modelColumn", false);
        addDynamicValueInfo("ROW_HEADER_AREA", "column", null, null, "modelColumn", false);
        addDynamicValueInfo("COLUMN_HEADER_AREA", "column", null, null, "modelColumn", false);
        addDynamicValueInfo("DATA_CELL_AREA", "column", null, null, "modelColumn", false);
         addDynamicValueInfo("EDIT_COLUMN_AREA", "column", null, null, "modelColumn", false);
         addDynamicValueInfo("EDIT_COLUMN_AREA", "column", null, null, "modelColumn", false);
    }

    /**
     * Gives the number of menu entries a dynamic action type expands to for the current filter.
     * Each branch reads the TableView from the filter's "table" attribute and returns 0 when it is
     * absent. Any type not listed falls through to 1. Example: SHOW_COLUMN_ACTION with three
     * hidden columns returns 3, one entry per hidden column.
     */
    public int getActionCount(ActionSupportFilter actionFilter, String actionType) {
        if (actionType == "SHOW_COLUMN_ACTION") {
            // The hidden column collection's size is the count, so showing a column shrinks the
            // next count by one.
            TableView table = (TableView) actionFilter.getAttribute("table");
            if (table != null)
                return table.getHiddenColumns().size();
            else
                return 0;
        }
        else if (actionType == "RELEASE_COLUMN_ACTION") {
            TableView table = (TableView) actionFilter.getAttribute("table");
            // The "column" attribute is a view index and is unboxed directly, so the filter must
            // carry it for this action type; -1 means no column is selected.
            int selectedColumn = ((Integer)actionFilter.getAttribute("column")).intValue();
            // A selected index at or beyond the view's column count yields 0 entries rather than
            // reaching the index conversion below.
            if ((table != null) && (table.getColumnCount() > selectedColumn)) {
                // The view index is converted to a model index before asking the header whether it
                // is held. When the selected column is held it is left out of the count. Example:
                // three held columns, the selected one among them, gives 2; the same column is
                // counted once by RELEASE_SELECTED_COLUMN_ACTION instead, so the two counts add up
                // to the number of held columns.
                if ((selectedColumn != -1) && table.getColumnHeader().isHeld(table.convertColumnIndexToModel(selectedColumn)))
                    return table.getColumnHeader().getHeldIndices().size()-1;
                else
                    return table.getColumnHeader().getHeldIndices().size();
            }
            else
                return 0;
        }
        else if (actionType == "RELEASE_SELECTED_COLUMN_ACTION") {
            TableView table = (TableView) actionFilter.getAttribute("table");
            int selectedColumn = ((Integer)actionFilter.getAttribute("column")).intValue();
            // Returns 1 only when a table exists, the selection is inside the view's column range,
            // a column is selected and its model column is held; otherwise the selected-column
            // release entry is hidden with 0.
            if (   (table != null)
                   && (table.getColumnCount() > selectedColumn)
                   && (selectedColumn != -1)
                   && table.getColumnHeader().isHeld(table.convertColumnIndexToModel(selectedColumn)))
                return 1;
            else
                return 0;
        }
        else if (actionType == "RELEASE_ROW_ACTION") {
            TableView table = (TableView) actionFilter.getAttribute("table");
            int selectedRow = ((Integer)actionFilter.getAttribute("row")).intValue();
            // The row version mirrors the column logic with the row header: a held selected row is
            // taken out of the held count. Example: two held rows with the selected row held gives
            // 1.
            if (table != null) {
                if ((selectedRow != -1) && table.getRowHeader().isHeld(table.convertRowIndexToModel(selectedRow)))
                    return table.getRowHeader().getHeldIndices().size()-1;
                else
                    return table.getRowHeader().getHeldIndices().size();
            }
            else
                return 0;
        }
        else if (actionType == "RELEASE_SELECTED_ROW_ACTION") {
            TableView table = (TableView) actionFilter.getAttribute("table");
            int selectedRow = ((Integer)actionFilter.getAttribute("row")).intValue();
            // Returns 1 only when a row is selected and its model row is held, which matches the
            // subtraction done for RELEASE_ROW_ACTION.
            if (   (table != null)
                   && (selectedRow != -1)
                   && table.getRowHeader().isHeld(table.convertRowIndexToModel(selectedRow)))
                return 1;
            else
                return 0;
        }
        // Every action type not handled above is a single, fixed entry.
        return 1;
    }
    /*
     * Creates the default actions
     */
    protected void createDefaultActions() {
        // The base class defaults are set up first; the areas below are added on top of them.
        super.createDefaultActions();

        // TOOLBAR AREA
        addAreaType("TOOLBAR_AREA");
        // Actions are registered before the order list is set, since the list refers to these
        // action keys in the same area.
        registerToolBarActions("TOOLBAR_AREA");
        // The toolbar list is built from the argument 2; getToolBarOrderList gives the same fixed
        // layout whatever value it is passed.
        setActionOrderList(getToolBarOrderList(2), null, "TOOLBAR_AREA");

        // Register Header Actions
        registerHeaderActions("ROW_HEADER_AREA");
        // 0 makes getHeaderOrderList take the row branch: edit submenu plus row hold and release
        // submenus.
        setActionOrderList(getHeaderOrderList(0), null, "ROW_HEADER_AREA");
        registerHeaderActions("COLUMN_HEADER_AREA");
        // 1 makes getHeaderOrderList take the column branch: sort, move, hide and show, and column
        // hold and release.
        setActionOrderList(getHeaderOrderList(1), null, "COLUMN_HEADER_AREA");

        // Register DataCell Actions
        registerDataCellActions("DATA_CELL_AREA");
        // The data cell menu includes both row and column submenus, which is why
        // registerDataCellActions registers both kinds of action.
        setActionOrderList(getDataCellOrderList(0), null, "DATA_CELL_AREA");

        // Register Drag Column Actions
        registerDragColumnActions("DRAG_COLUMN_AREA");
    }

    /**
     * Registers the toolbar actions so user can add the actions to a toolbar.
     * The toolbar orderlist can refer to the actions registered by these using
     * their area and action type keys.
     */
    protected void registerToolBarActions(String areaType) {
        // Registers the six selector-style keys that getToolBarOrderList lists, so every toolbar
        // entry has a matching action in TOOLBAR_AREA.
        createAndRegisterAction(areaType, "SORT_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "ADVANCED_FILTER_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "DATAITEM_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "TOTALS_ACTION");
        createAndRegisterAction(areaType, "PERCENT_CALCULATIONS_SELECTOR_ACTION");
    }

    /**
     * Registers the header actions for the specified area so user can add
     * the actions to a header menu. The
     * orderlist can refer to the actions registered by these using
     * their area and action type keys.
     */
    protected void registerHeaderActions(String areaType) {
        // General actions
        createAndRegisterAction(areaType, "CLEAR_ACTION");
        // The general clipboard, export and selector actions are registered for both header areas
        // before the area-specific split below.
        createAndRegisterAction(areaType, "COPY_ACTION");
        createAndRegisterAction(areaType, "CUT_ACTION");
        createAndRegisterAction(areaType, "PASTE_ACTION");
        createAndRegisterAction(areaType, "EXPORT_TO_EXCEL_ACTION");
        createAndRegisterAction(areaType, "SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "ADVANCED_FILTER_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "DATAITEM_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "TOTALS_ACTION");
        createAndRegisterAction(areaType, "PERCENT_CALCULATIONS_SELECTOR_ACTION");

        // Only ROW_HEADER_AREA gets row actions; any other area name passed here gets the column
        // actions instead.
        if (areaType.equals("ROW_HEADER_AREA")) {
            // These row keys cover every entry in the edit, hold row and release row submenus used
            // by the row header layout, including HOLD_ROW_MENU_ACTION, which getHoldRowOrderList
            // sets as its submenu's action type.
            createAndRegisterAction(areaType, "HOLD_ROW_TOP_ACTION");
            createAndRegisterAction(areaType, "HOLD_ROW_BOTTOM_ACTION");
            createAndRegisterAction(areaType, "HOLD_ROW_MENU_ACTION");
            createAndRegisterAction(areaType, "ADD_ROW_ACTION");
            createAndRegisterAction(areaType, "CANCEL_ROW_INSERT_ACTION");
            createAndRegisterAction(areaType, "COMMIT_INSERTED_ROW_ACTION");
            createAndRegisterAction(areaType, "DELETE_ROW_ACTION");
            createAndRegisterAction(areaType, "INSERT_ROW_ACTION");
            createAndRegisterAction(areaType, "RELEASE_ALL_ROWS_ACTION");
            createAndRegisterAction(areaType, "RELEASE_ROW_ACTION");
            createAndRegisterAction(areaType, "RELEASE_SELECTED_ROW_ACTION");
        } else {
            // These column keys cover the sort, move, show, hold column and release column
            // submenus used by the column header layout, including MOVE_COLUMN_MENU_ACTION for the
            // move submenu.
            createAndRegisterAction(areaType, "HIDE_COLUMN_ACTION");
            createAndRegisterAction(areaType, "HOLD_COLUMN_LEFT_ACTION");
            createAndRegisterAction(areaType, "HOLD_COLUMN_RIGHT_ACTION");
            createAndRegisterAction(areaType, "RELEASE_ALL_COLUMNS_ACTION");
            createAndRegisterAction(areaType, "RELEASE_COLUMN_ACTION");
            createAndRegisterAction(areaType, "RELEASE_SELECTED_COLUMN_ACTION");
            createAndRegisterAction(areaType, "SHOW_ALL_COLUMNS_ACTION");
            createAndRegisterAction(areaType, "SHOW_COLUMN_ACTION");
            createAndRegisterAction(areaType, "MOVE_COLUMN_MENU_ACTION");
            createAndRegisterAction(areaType, "MOVE_COLUMN_LEFT_ACTION");
            createAndRegisterAction(areaType, "MOVE_COLUMN_RIGHT_ACTION");
            createAndRegisterAction(areaType, "CLEAR_SORT_ACTION");
            createAndRegisterAction(areaType, "SORT_COLUMN_ASCENDING_ACTION");
            createAndRegisterAction(areaType, "SORT_COLUMN_DESCENDING_ACTION");
            createAndRegisterAction(areaType, "SORT_SELECTOR_ACTION");
        }
    }

    /**
     * Registers the cell actions for the specified area so user can add the
     * actions to a contextual menu. The orderlist can refer to the actions
     * registered by these using their area and action type keys.
     */
    protected void registerDataCellActions(String areaType) {
        // General Actions
        createAndRegisterAction(areaType, "CLEAR_ACTION");
        createAndRegisterAction(areaType, "COPY_ACTION");
        createAndRegisterAction(areaType, "CUT_ACTION");
        createAndRegisterAction(areaType, "PASTE_ACTION");

        // The data cell menu holds both the row and column submenus, so this area registers the
        // union of the row header and column header actions.
        createAndRegisterAction(areaType, "HIDE_COLUMN_ACTION");
        createAndRegisterAction(areaType, "HOLD_COLUMN_LEFT_ACTION");
        createAndRegisterAction(areaType, "HOLD_COLUMN_RIGHT_ACTION");
        createAndRegisterAction(areaType, "HOLD_ROW_TOP_ACTION");
        createAndRegisterAction(areaType, "HOLD_ROW_BOTTOM_ACTION");
        createAndRegisterAction(areaType, "HOLD_ROW_MENU_ACTION");
        createAndRegisterAction(areaType, "ADD_ROW_ACTION");
        createAndRegisterAction(areaType, "CANCEL_ROW_INSERT_ACTION");
        createAndRegisterAction(areaType, "COMMIT_INSERTED_ROW_ACTION");
        createAndRegisterAction(areaType, "DELETE_ROW_ACTION");
        createAndRegisterAction(areaType, "INSERT_ROW_ACTION");
        createAndRegisterAction(areaType, "RELEASE_ALL_COLUMNS_ACTION");
        createAndRegisterAction(areaType, "RELEASE_ALL_ROWS_ACTION");
        createAndRegisterAction(areaType, "RELEASE_COLUMN_ACTION");
        createAndRegisterAction(areaType, "RELEASE_SELECTED_COLUMN_ACTION");
        createAndRegisterAction(areaType, "RELEASE_ROW_ACTION");
        createAndRegisterAction(areaType, "RELEASE_SELECTED_ROW_ACTION");
        createAndRegisterAction(areaType, "SHOW_ALL_COLUMNS_ACTION");
        createAndRegisterAction(areaType, "SHOW_COLUMN_ACTION");
        createAndRegisterAction(areaType, "MOVE_COLUMN_MENU_ACTION");
        createAndRegisterAction(areaType, "MOVE_COLUMN_LEFT_ACTION");
        createAndRegisterAction(areaType, "MOVE_COLUMN_RIGHT_ACTION");
        createAndRegisterAction(areaType, "EXPORT_TO_EXCEL_ACTION");
        createAndRegisterAction(areaType, "CLEAR_SORT_ACTION");
        createAndRegisterAction(areaType, "SORT_COLUMN_ASCENDING_ACTION");
        createAndRegisterAction(areaType, "SORT_COLUMN_DESCENDING_ACTION");
        createAndRegisterAction(areaType, "SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "SORT_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "ADVANCED_FILTER_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "DATAITEM_SELECTOR_ACTION");
        createAndRegisterAction(areaType, "TOTALS_ACTION");
        createAndRegisterAction(areaType, "PERCENT_CALCULATIONS_SELECTOR_ACTION");
    }

    /**
     * Registers the Drag Column actions for the specified area
     */
    protected void registerDragColumnActions(String areaType) {
        // The drag area has this one action, and createDefaultActions sets no order list for it.
        createAndRegisterAction(areaType, "DRAG_COLUMN_ACTION");
    }

    /**
     * Builds the data cell context menu as a flat list of action keys and nested submenu lists.
     * ActionList.SEPARATOR entries split it into groups: clipboard, clear and edit, sort and move,
     * hide and show, hold and release, selectors, and export. The type argument is passed on to
     * every submenu builder.
     */
    protected ActionOrderList getDataCellOrderList(int type) {
        ActionOrderList list = new ActionOrderList("ROOT_NAME", 22);
        // Every list built in this class, nested submenus included, gets setEnabledIfEmpty(false).
        list.setEnabledIfEmpty(false);

        list.add("CUT_ACTION");
        list.add("COPY_ACTION");
        list.add("PASTE_ACTION");
        list.add(ActionList.SEPARATOR);

        list.add("CLEAR_ACTION");
        // A nested ActionOrderList added as an entry becomes a submenu at that spot in its parent.
        list.add(getEditTableOrderList(type));
        list.add(ActionList.SEPARATOR);

        list.add(getSortOrderList(type));
        list.add(getMoveColumnOrderList(type));
        list.add(ActionList.SEPARATOR);

        list.add("HIDE_COLUMN_ACTION");
        list.add(getShowOrderList(type));
        list.add(ActionList.SEPARATOR);

        // Column hold and release submenus come before the row ones, with no separator between the
        // four.
        list.add(getHoldColumnOrderList(type));
        list.add(getReleaseColumnOrderList(type));

        list.add(getHoldRowOrderList(type));
        list.add(getReleaseRowOrderList(type));

        list.add(ActionList.SEPARATOR);

        list.add("SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION");
        list.add("ADVANCED_FILTER_SELECTOR_ACTION");
        list.add("DATAITEM_SELECTOR_ACTION");
        list.add("TOTALS_ACTION");
        list.add("PERCENT_CALCULATIONS_SELECTOR_ACTION");

        list.add(ActionList.SEPARATOR);
        list.add("EXPORT_TO_EXCEL_ACTION");

        return list;
    }

	/**
	 * Returns the matching orderlist for the retrieved toolbar actions.
	 */
	protected ActionOrderList getToolBarOrderList(int type) {
        // The toolbar is one flat group with no separators or submenus. Its order, which puts
        // SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION before SORT_SELECTOR_ACTION, differs from the
        // order in which registerToolBarActions registers them.
        ActionOrderList list = new ActionOrderList("ROOT_NAME", 20);
        list.setEnabledIfEmpty(false);

        list.add("SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION");
        list.add("SORT_SELECTOR_ACTION");
        list.add("ADVANCED_FILTER_SELECTOR_ACTION");
        list.add("DATAITEM_SELECTOR_ACTION");
        list.add("TOTALS_ACTION");
        list.add("PERCENT_CALCULATIONS_SELECTOR_ACTION");

        return list;
	}

	/**
	 * Returns the matching orderlist for specified header area.  The
	 * actions associated with the returned orderlist can be registered
	 * using the registerHeaderActions method.
	 */
	protected ActionOrderList getHeaderOrderList(int type){
        // The row header and column header menus share the same leading clipboard group and
        // trailing selector and export groups; only the middle part depends on type.
        ActionOrderList list = new ActionOrderList("ROOT_NAME", 19);
        list.setEnabledIfEmpty(false);

        list.add("CUT_ACTION");
        list.add("COPY_ACTION");
        list.add("PASTE_ACTION");
        list.add(ActionList.SEPARATOR);

        list.add("CLEAR_ACTION");

        // 0 adds the row edit, hold and release submenus, 1 adds the column submenus. Any other
        // value gets only the common entries, so CLEAR_ACTION is followed directly by a separator.
        if (type == 0) {
            list.add(getEditTableOrderList(type));
            list.add(ActionList.SEPARATOR);
            list.add(getHoldRowOrderList(type));
            list.add(getReleaseRowOrderList(type));
        } else if (type == 1) {
            // The column branch begins with its own separator because, unlike the row branch, no
            // edit submenu follows CLEAR_ACTION.
            list.add(ActionList.SEPARATOR);
            list.add(getSortOrderList(type));
            list.add(getMoveColumnOrderList(type));
            list.add(ActionList.SEPARATOR);
            list.add("HIDE_COLUMN_ACTION");
            list.add(getShowOrderList(type));
            list.add(ActionList.SEPARATOR);
            list.add(getHoldColumnOrderList(type));
            list.add(getReleaseColumnOrderList(type));
        }

        list.add(ActionList.SEPARATOR);
        list.add("SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION");
        list.add("ADVANCED_FILTER_SELECTOR_ACTION");
        list.add("DATAITEM_SELECTOR_ACTION");
        list.add("TOTALS_ACTION");
        list.add("PERCENT_CALCULATIONS_SELECTOR_ACTION");

        list.add(ActionList.SEPARATOR);
        list.add("EXPORT_TO_EXCEL_ACTION");

        return list;
	}

    /**
     * Returns the orderlist of Sort actions
     * @param type The type of ActionOrderList to build
     * @return the list of sort actions
     */
    private ActionOrderList getSortOrderList(int type) {
        // Sort submenu with both sort directions, clearing, and the sort selector; every one of
        // these keys is registered for the column header and data cell areas.
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "sortLabel.txt"), 4);
        list.setEnabledIfEmpty(false);
        list.add("SORT_COLUMN_ASCENDING_ACTION");
        list.add("SORT_COLUMN_DESCENDING_ACTION");
        list.add("CLEAR_SORT_ACTION");
        list.add("SORT_SELECTOR_ACTION");
        return list;
    }

    /**
     * Returns the orderlist of MoveColumnLeft/Right Actions
     * @param type Whether the requesting area is the header or datacell
     * @return the list of MoveColumnLeft/Right Actions
     */
    private ActionOrderList getMoveColumnOrderList(int type) {
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "moveColumnLabel.txt"), 2);
        list.setEnabledIfEmpty(false);
        // The move submenu is tied to MOVE_COLUMN_MENU_ACTION, a key registered in both column
        // header and data cell areas, while its items are the left and right moves, both built as
        // MoveColumnAction.
        list.setActionType("MOVE_COLUMN_MENU_ACTION");
        list.add("MOVE_COLUMN_LEFT_ACTION");
        list.add("MOVE_COLUMN_RIGHT_ACTION");
        return list;
    }

    /**
     * Returns the Edit submenu which houses row actions: add, insert,
     * commit, cancel insert, delete.
     */
    private ActionOrderList getEditTableOrderList(int type) {
        // Edit submenu holding the row editing actions; DELETE_ROW_ACTION and ADD_ROW_ACTION are
        // the two keys newActionInstance builds with their own action classes.
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "editTableLabel.txt"), 2);
        list.setEnabledIfEmpty(false);
        list.add("ADD_ROW_ACTION");
        list.add("INSERT_ROW_ACTION");
        list.add("COMMIT_INSERTED_ROW_ACTION");
        list.add("CANCEL_ROW_INSERT_ACTION");
        list.add("DELETE_ROW_ACTION");
        return list;
    }

    /**
     * Returns the Show submenu which houses column actions: show column,
     * show all columns.
     */
    private ActionOrderList getShowOrderList(int type) {
        // SHOW_COLUMN_ACTION expands to one entry per hidden column through getActionCount, so the
        // separator keeps SHOW_ALL_COLUMNS_ACTION apart from that variable group.
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "showColumnLabel.txt"), 3);
        list.setEnabledIfEmpty(false);
        list.add("SHOW_COLUMN_ACTION");
        list.add(ActionList.SEPARATOR);
        list.add("SHOW_ALL_COLUMNS_ACTION");
        return list;
    }

    /**
     * Returns the Hold menu which houses row hold actions: hold row top, hold
     * row bottom.
     */
    private ActionOrderList getHoldRowOrderList(int type) {
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "holdRowLabel.txt"), 2);
        list.setEnabledIfEmpty(false);
        // The row hold submenu is tied to HOLD_ROW_MENU_ACTION; the column hold submenu below has
        // no action type set.
        list.setActionType("HOLD_ROW_MENU_ACTION");
        list.add("HOLD_ROW_TOP_ACTION");
        list.add("HOLD_ROW_BOTTOM_ACTION");
        return list;
    }

    /**
     * Returns the Hold menu which houses column hold actions: hold column
     * left, hold column right.
     */
    private ActionOrderList getHoldColumnOrderList(int type) {
        // Column hold submenu with left and right hold actions; both keys are registered in the
        // column header and data cell areas.
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "holdColumnLabel.txt"), 2);
        list.setEnabledIfEmpty(false);
        list.add("HOLD_COLUMN_LEFT_ACTION");
        list.add("HOLD_COLUMN_RIGHT_ACTION");
        return list;
    }

    /**
     * Returns the Release menu which houses row release actions: release
     * held/selected/all row.
     */
    private ActionOrderList getReleaseRowOrderList(int type) {
        // Three groups split by separators: the selected row (0 or 1 entry), other held rows (held
        // count, minus one if the selected row is held) and release all. Example: two held rows,
        // one of them selected, shows one entry in each of the first two groups.
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "releaseRowLabel.txt"), 4);
        list.setEnabledIfEmpty(false);
        list.add("RELEASE_SELECTED_ROW_ACTION");
        list.add(ActionList.SEPARATOR);
        list.add("RELEASE_ROW_ACTION");
        list.add(ActionList.SEPARATOR);
        list.add("RELEASE_ALL_ROWS_ACTION");
        return list;
    }

    /**
     * Returns the Release menu which houses column release actions: release
     * held/selected/all columns.
     */
    private ActionOrderList getReleaseColumnOrderList(int type) {
        // Column counterpart of the row release submenu, with the counts for its first two groups
        // coming from the RELEASE_SELECTED_COLUMN_ACTION and RELEASE_COLUMN_ACTION branches of
        // getActionCount.
        ActionOrderList list = new ActionOrderList(RB.getStringResource("BaseTableViewSupport.", "releaseColumnLabel.txt"), 4);
        list.setEnabledIfEmpty(false);
        list.add("RELEASE_SELECTED_COLUMN_ACTION");
        list.add(ActionList.SEPARATOR);
        list.add("RELEASE_COLUMN_ACTION");
        list.add(ActionList.SEPARATOR);
        list.add("RELEASE_ALL_COLUMNS_ACTION");
        return list;
    }

    /**
     * Allows subclasses to override to implement defaultActions.
     * @param areaType The area key
     * @param actionType The Action key that tells which action is desired.
     * @return The specified action.
     */
    public BaseAction newActionInstance(String areaType, String actionType){
        // Builds one action for an area and action type: a concrete class is picked by action
        // type, then a strategy is fetched and attached. Returns null when no action class is set,
        // when instantiation fails, or when the factory has no strategy.
        BaseAction action = null;
        Class _actionClass = getActionClass();
        // With no action class set, nothing is built and the initial null is returned.
        if (_actionClass != null) {
            try {
                // Row delete and row add have their own classes; the move, sort and selector
                // groups below share one class per group, and every other key falls back to
                // TableViewAction.
                if (actionType == "DELETE_ROW_ACTION") {
                    action = (BaseAction)DeleteRowAction.class.newInstance();
                }
                else if (actionType == "ADD_ROW_ACTION") {
                    action = (BaseAction)AddRowAction.class.newInstance();
                }
                else if ((actionType == "MOVE_COLUMN_LEFT_ACTION") || (actionType == "MOVE_COLUMN_RIGHT_ACTION")) {
                    action = (BaseAction)MoveColumnAction.class.newInstance();
                }
                else if(   (actionType == "CLEAR_SORT_ACTION")
                    || (actionType == "SORT_COLUMN_ASCENDING_ACTION")
                    || (actionType == "SORT_COLUMN_DESCENDING_ACTION")) {
                    action = (BaseAction)SortAction.class.newInstance();
                } else if (   (actionType == "SORT_SELECTOR_ACTION") || (actionType == "ADVANCED_FILTER_SELECTOR_ACTION")
                            || (actionType == "DATAITEM_SELECTOR_ACTION") || (actionType == "TOTALS_ACTION") 
                            || (actionType == "SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION") || (actionType == "PERCENT_CALCULATIONS_SELECTOR_ACTION")) {
                    action = (BaseAction)SelectorAction.class.newInstance();
                }
                else {
                    action = (BaseAction)TableViewAction.class.newInstance();
                }
            }
            catch(InstantiationException ie) {
                // Instantiation failures are reported as null instead of being thrown, so callers
                // must handle a null action.
                return null;
            }
            catch(IllegalAccessException ie) {
                return null;
            }
            // The strategy is looked up by both area and action type, so the same key can behave
            // differently per area; with no strategy the freshly built action is dropped and null
            // returned.
            ActionStrategyInterface asi = SwingRelationalActionStrategyFactory.getActionStrategy(areaType, actionType, true);
            if (asi == null) {
                return null;
            }
            // Strategy and type are set before initializeAction, so the strategy can read them
            // while it sets up the action for the area and locale.
            action.setActionStrategy(asi);
            action.setActionType(actionType);
            asi.initializeAction(action, areaType, getLocale());
        }
        return action;
    }

    protected Map getActionScopeAttributeMap(String actionType, ActionSupportFilter filter){
        // The map comes from ActionProviderMapPool with nothing added here, so this provider adds
        // no action-scope attributes.
        HashMap actionScopeAttributeMap = ActionProviderMapPool.getMap();
        return actionScopeAttributeMap;
    }

    protected Map getAreaScopeAttributeMap(ActionSupportFilter filter){
        // Likewise, no area-scope attributes are added to the map taken from the pool.
        HashMap areaScopeAttributeMap = ActionProviderMapPool.getMap();
        return areaScopeAttributeMap;
    }

    /**
     * Decides whether an Area matches the filter. A null area or null area type matches anything;
     * a type differing from the filter's area type never matches; an empty or null value list
     * matches any filter of that type. For column header and data cell areas the values name
     * columns. Example: values {"Price"} with the filter's model column named "Price" returns
     * true.
     */
    protected boolean validArea(Area area, ActionSupportFilter filter) {
        String type = null;
        // The area's type is read once and kept in type for the checks below.
        if ((area == null) || ((type = area.getType()) == null)) {
            return true;
        } else {
            Collection values = null;
            if (!type.equals(filter.getAreaType())) {
                return false;
            }
            if (   ((values = area.getValues()) == null)
                || (values.size() < 1)) {
                return true; // list empty, so anything is allowed.
            }

            if (type == "COLUMN_HEADER_AREA") {
                // verify that column IS in list
                TableModel model = (TableModel) filter.getAttribute("model");
                Integer modelColumnNumber = (Integer) filter.getAttribute("modelColumn");
                String columnName = null;
                // A column name is only looked up for a non-negative model column index with a
                // model present; otherwise it stays null.
                if ((model != null) && (modelColumnNumber != null) && (modelColumnNumber.intValue() >= 0))
                    columnName = TableViewUtil.getColumnName(model, modelColumnNumber);
                
                TableView table = (TableView) filter.getAttribute("table");
                Integer viewerColumnNumber = (Integer) filter.getAttribute("column");
                String columnIdentifier = null;
                if ((table != null) && (viewerColumnNumber != null) && (viewerColumnNumber.intValue() >= 0)) {
                    // The view index is looked up in the table's column model, and the column's
                    // identifier is turned into a string so it can be compared with the area's
                    // string values.
                    TableColumn c = table.getColumnModel().getColumn(viewerColumnNumber.intValue());
                    columnIdentifier = c.getIdentifier().toString();
                }

                // With neither a model column name nor a view identifier there is nothing to match
                // against, so the area is rejected.
                if ((columnName == null) && (columnIdentifier == null))
                    return false;
                else
                    synchronized(values) {
                        // Iteration holds the values collection's monitor, so code that also locks
                        // it cannot change it during the loop.
                        Iterator iterator = values.iterator();
                        String areaValue = null;
                        while(iterator.hasNext()) {
                            areaValue = (String) iterator.next();
                            // A value matches if it equals either the model column name or the
                            // view column identifier; null entries are skipped, and no match ends
                            // in false.
                            if (   (areaValue != null) && (areaValue.equals(columnName) || areaValue.equals(columnIdentifier))) {
                                return true;
                            }
                        }
                    }
                return false;
            }
            else if (type == "DATA_CELL_AREA") {
                // verify that column IS in list
                TableModel model = (TableModel) filter.getAttribute("model");
                // Data cell areas use the same column match as column header areas, reading the
                // same model, "modelColumn", table and "column" filter attributes.
                Integer modelColumnNumber = (Integer) filter.getAttribute("modelColumn");
                String columnName = null;
                if ((model != null) && (modelColumnNumber != null) && (modelColumnNumber.intValue() >= 0))
                    columnName = TableViewUtil.getColumnName(model, modelColumnNumber);
                
                TableView table = (TableView) filter.getAttribute("table");
                Integer viewerColumnNumber = (Integer) filter.getAttribute("column");
                String columnIdentifier = null;
                if ((table != null) && (viewerColumnNumber != null) && (viewerColumnNumber.intValue() >= 0)) {
                    // As for the column header, the "column" attribute is a view index into the
                    // table's column model.
                    TableColumn c = table.getColumnModel().getColumn(viewerColumnNumber.intValue());
                    columnIdentifier = c.getIdentifier().toString();
                }

                if ((columnName == null) && (columnIdentifier == null))
                    return false;
                else
                    synchronized(values) {
                        Iterator iterator = values.iterator();
                        String areaValue = null;
                        while(iterator.hasNext()) {
                            areaValue = (String) iterator.next();
                            // Example: values {"Qty"} and a column whose identifier is "Qty" but
                            // whose model name differs still matches.
                            if (   (areaValue != null) && (areaValue.equals(columnName) || areaValue.equals(columnIdentifier))) {
                                return true;
                            }
                        }
                    }
                return false;
            }
            else if (type == "TITLE_AREA") {
                // Title, row header and toolbar areas accept any filter of their type, whatever
                // their value list holds.
                return true;
            }
            else if (type == "ROW_HEADER_AREA") {
                return true;
            }
            else if (type == "TOOLBAR_AREA") {
                return true;
            }
            // Any other type with a non-empty value list is rejected, because no rule here knows
            // how to match its values.
            return false; // list not empty, but we can't account for the type, so this area is not valid
        }
     }
}
