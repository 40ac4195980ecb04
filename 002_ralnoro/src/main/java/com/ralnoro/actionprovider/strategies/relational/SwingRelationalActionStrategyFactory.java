/*
 * Hands out the strategy for a table view action type. A type listed in strategyClasses gets an
 * instance of its class built by reflection, with swing set to true and the shared UTIL. A type in
 * MADE_TYPES gets a TypeStrategy, which branches on the type for its dynamic values, command and
 * label. Any other type yields null. getActionStrategy either builds a fresh strategy or returns
 * one cached per area and type in strategyInstances, which is filled lazily under a lock on that
 * map.
 */
package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;
import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;
import com.ralnoro.commands.relational.ExportToExcelCommand;
import com.ralnoro.commands.relational.HideColumnCommand;
import com.ralnoro.commands.relational.HoldColumnCommand;
import com.ralnoro.commands.relational.MoveColumnCommand;
import com.ralnoro.commands.relational.TableEditCommand;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Makes the strategies of the table view actions for the Swing table view
 * support. Most action types have a strategy class; for the others the
 * factory makes a strategy from the action type itself: the hide column,
 * hold column left, export to Excel and drag column actions get their
 * command, cut, copy, clear sort and the row actions a {@link TableEditCommand};
 * clear, advanced filter and totals, which have no back end here, only
 * their label (they stay unsupported).
 */
public final class SwingRelationalActionStrategyFactory {

    /**
     * Class name passed to the hide, hold, export and drag column commands; it matches the fully
     * qualified name of SwingAction.
     */
    private static final String SWING_ACTION = "com.ralnoro.actionprovider.SwingAction";

    /** action type to strategy class */
    private static final Map strategyClasses = new HashMap(64);
    /** "areaType/actionType" to the shared strategy */
    private static final Map strategyInstances = new HashMap(64);
    /**
     * One util object shared by every strategy this factory makes, both the reflected ones and
     * each TypeStrategy.
     */
    private static final RelationalActionUtil UTIL = new RelationalActionUtil();

    static {
        // Each class listed here must offer a public constructor taking (boolean,
        // RelationalActionUtil), because newStrategy finds it with getConstructor; a type missing
        // from both this map and MADE_TYPES has no strategy.
        strategyClasses.put("HOLD_COLUMN_RIGHT_ACTION", HoldColumnRightStrategy.class);
        strategyClasses.put("HOLD_ROW_TOP_ACTION", HoldRowTopStrategy.class);
        strategyClasses.put("HOLD_ROW_BOTTOM_ACTION", HoldRowBottomStrategy.class);
        strategyClasses.put("HOLD_ROW_MENU_ACTION", HoldRowMenuStrategy.class);
        strategyClasses.put("INSERT_ROW_ACTION", InsertRowStrategy.class);
        strategyClasses.put("MOVE_COLUMN_LEFT_ACTION", MoveColumnLeftStrategy.class);
        strategyClasses.put("MOVE_COLUMN_RIGHT_ACTION", MoveColumnRightStrategy.class);
        strategyClasses.put("MOVE_COLUMN_MENU_ACTION", MoveColumnMenuStrategy.class);
        strategyClasses.put("PASTE_ACTION", PasteStrategy.class);
        strategyClasses.put("PERCENT_CALCULATIONS_SELECTOR_ACTION", PercentCalculationsSelectorStrategy.class);
        strategyClasses.put("DATAITEM_SELECTOR_ACTION", QuerySelectorStrategy.class);
        strategyClasses.put("RELEASE_ALL_COLUMNS_ACTION", ReleaseAllColumnsStrategy.class);
        strategyClasses.put("RELEASE_ALL_ROWS_ACTION", ReleaseAllRowsStrategy.class);
        strategyClasses.put("RELEASE_COLUMN_ACTION", ReleaseColumnStrategy.class);
        strategyClasses.put("RELEASE_ROW_ACTION", ReleaseRowStrategy.class);
        strategyClasses.put("RELEASE_SELECTED_COLUMN_ACTION", ReleaseSelectedColumnStrategy.class);
        strategyClasses.put("RELEASE_SELECTED_ROW_ACTION", ReleaseSelectedRowStrategy.class);
        strategyClasses.put("SHOW_ALL_COLUMNS_ACTION", ShowAllColumnsStrategy.class);
        strategyClasses.put("SHOW_COLUMN_ACTION", ShowColumnStrategy.class);
        strategyClasses.put("SIMPLE_CALCULATED_ITEM_SELECTOR_ACTION", SimpleCalculatedItemSelectorStrategy.class);
        strategyClasses.put("SORT_COLUMN_ASCENDING_ACTION", SortColumnAscendingStrategy.class);
        strategyClasses.put("SORT_COLUMN_DESCENDING_ACTION", SortColumnDescendingStrategy.class);
        strategyClasses.put("SORT_SELECTOR_ACTION", SortSelectorStrategy.class);
    }

    /** The action types whose strategy the factory makes from the type. */
    private static final String[] MADE_TYPES = {
        "HIDE_COLUMN_ACTION", "HOLD_COLUMN_LEFT_ACTION", "EXPORT_TO_EXCEL_ACTION", "DRAG_COLUMN_ACTION",
        "CUT_ACTION", "COPY_ACTION", "CLEAR_ACTION", "CLEAR_SORT_ACTION",
        "ADD_ROW_ACTION", "DELETE_ROW_ACTION", "COMMIT_INSERTED_ROW_ACTION", "CANCEL_ROW_INSERT_ACTION",
        "ADVANCED_FILTER_SELECTOR_ACTION", "TOTALS_ACTION"
    };

    /** The made types whose command is a TableEditCommand. */
    private static final List EDIT_TYPES = Arrays.asList(new String[] {
        "CUT_ACTION", "COPY_ACTION", "CLEAR_SORT_ACTION",
        "ADD_ROW_ACTION", "DELETE_ROW_ACTION", "COMMIT_INSERTED_ROW_ACTION", "CANCEL_ROW_INSERT_ACTION"
    });

    private SwingRelationalActionStrategyFactory() {
    }

    /**
     * @param areaType the area the action is registered for
     * @param actionType the action type
     * @param fromCache true to share one strategy per area and action type,
     * false for a new one
     * @return the strategy, or null for an unknown action type
     */
    public static ActionStrategyInterface getActionStrategy(String areaType, String actionType, boolean fromCache) {
        if (actionType == null) {
            return null;
        }
        // Uncached requests get a new strategy each time and never touch strategyInstances, so the
        // area type plays no part here.
        if (!fromCache) {
            return newStrategy(actionType);
        }
        // String concatenation turns a null area type into "null", so such requests still share
        // one key, for example "null/CUT_ACTION".
        String key = areaType + "/" + actionType;
        // Holding the map's lock across lookup, creation and insertion means two threads asking
        // for the same key get one strategy, not two.
        synchronized (strategyInstances) {
            ActionStrategyInterface asi = (ActionStrategyInterface)strategyInstances.get(key);
            if (asi == null) {
                asi = newStrategy(actionType);
                // Null (unknown type or failed construction) is not stored, so a later call for
                // the same key tries again.
                if (asi != null) {
                    strategyInstances.put(key, asi);
                }
            }
            return asi;
        }
    }

    private static ActionStrategyInterface newStrategy(String actionType) {
        Class c = (Class)strategyClasses.get(actionType);
        if (c != null) {
            try {
                // Every class-backed strategy is built with swing true and UTIL.
                Constructor ctor = c.getConstructor(new Class[] {boolean.class, RelationalActionUtil.class});
                return (ActionStrategyInterface)ctor.newInstance(new Object[] {Boolean.TRUE, UTIL});
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        for (int i = 0; i < MADE_TYPES.length; i++) {
            if (MADE_TYPES[i].equals(actionType)) {
                return new TypeStrategy(MADE_TYPES[i]);
            }
        }
        return null;
    }

    /**
     * The strategy the factory makes for an action type that has no strategy
     * class.
     */
    static final class TypeStrategy extends BaseRelationalStrategy {
        /**
         * Selects the branches of initialize, initializeActionAttributes and getLabel; it is one
         * of the MADE_TYPES strings.
         */
        private final String actionType;

        TypeStrategy(String actionType) {
            super(true, UTIL);
            this.actionType = actionType;
        }

        protected void initialize() {
            super.initialize();
            if ("HIDE_COLUMN_ACTION".equals(actionType)) {
                addDynamicValueInfo("column", null, "modelColumn");
            } else if ("HOLD_COLUMN_LEFT_ACTION".equals(actionType)) {
                // Hold left also needs the column header as its hold interface, read from
                // "heldColumns".
                addDynamicValueInfo("column", null, "modelColumn");
                addDynamicValueInfo("holdInterface", null, "heldColumns");
            } else if ("DRAG_COLUMN_ACTION".equals(actionType)) {
                // Drag reads the moved column, its model, the distance and the orientation
                // straight from filter attributes of the same names.
                addDynamicValueInfo("moveColumnInterface", null, null);
                addDynamicValueInfo("moveColumn", null, null);
                addDynamicValueInfo("distanceToMoveColumn", null, null);
                addDynamicValueInfo("orientation", null, null);
            } else {
                // Every other made type, export to Excel included, reads the clicked row and
                // column as view indexes.
                addDynamicValueInfo("row", null, null);
                addDynamicValueInfo("column", null, null);
            }
        }

        /**
         * Clear, advanced filter and totals match no branch and keep no command, which
         * getActionStatus turns into UNSUPPORTED unless the action class performs itself.
         */
        protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
            super.initializeActionAttributes(action, areaType, locale);
            // The command's name is the localized label with its mnemonic marks removed; with no
            // label resource it is null.
            String label = getLabel(locale);
            String name = (label == null) ? null : stripMnemonic(label);
            if ("HIDE_COLUMN_ACTION".equals(actionType)) {
                action.setCommand(new HideColumnCommand(name, SWING_ACTION));
            } else if ("HOLD_COLUMN_LEFT_ACTION".equals(actionType)) {
                // 10 is the direction passed to the command (left)
                action.setCommand(new HoldColumnCommand(name, SWING_ACTION, 10));
                // Hold left and export also set DISABLED as the return status, which the drag and
                // edit branches do not.
                action.setReturnStatus(ActionStatusKeysInterface.DISABLED);
            } else if ("EXPORT_TO_EXCEL_ACTION".equals(actionType)) {
                action.setCommand(new ExportToExcelCommand(name, SWING_ACTION));
                action.setReturnStatus(ActionStatusKeysInterface.DISABLED);
            } else if ("DRAG_COLUMN_ACTION".equals(actionType)) {
                action.setCommand(new MoveColumnCommand(name, SWING_ACTION, 10));
            } else if (EDIT_TYPES.contains(actionType)) {
                // Edit commands take the action type instead of SWING_ACTION, so one command class
                // serves cut, copy, clear sort and the row actions.
                action.setCommand(new TableEditCommand(name, actionType));
            }
        }

        public void setLocaleDependentDefaultAttributes(BaseAction action, String areaType, Locale locale) {
            super.setLocaleDependentDefaultAttributes(action, areaType, locale);
            String label = getLabel(locale);
            if (label != null) {
                // Unlike the command name, the action's own label keeps the mnemonic, parsed by
                // setLabelAndMnemonicOnAction.
                setLabelAndMnemonicOnAction(action, label);
            }
        }

        private String getLabel(Locale locale) {
            // The four command-backed types read their label from the command resources in
            // com.ralnoro.commands.relational; the rest use this package's RB.
            if ("HIDE_COLUMN_ACTION".equals(actionType)) {
                return com.ralnoro.commands.relational.RB.getStringResource("HideColumnCommand.", "hideColumn.txt", locale);
            } else if ("HOLD_COLUMN_LEFT_ACTION".equals(actionType)) {
                return com.ralnoro.commands.relational.RB.getStringResource("HoldColumnCommand.", "holdColumnLeft.txt", locale);
            } else if ("EXPORT_TO_EXCEL_ACTION".equals(actionType)) {
                return com.ralnoro.commands.relational.RB.getStringResource("ExportToExcelCommand.", "exportToExcel.txt", locale);
            } else if ("DRAG_COLUMN_ACTION".equals(actionType)) {
                return com.ralnoro.commands.relational.RB.getStringResource("MoveColumnCommand.", "moveColumn.txt", locale);
            }
            // For example CUT_ACTION looks up class key "RelationalStrategy." with sub key
            // "CUT_ACTION.txt".
            return RB.getStringResource("RelationalStrategy.", actionType + ".txt", locale);
        }

        /**
         * Drops each '&' mark and keeps the next character, turning "&&" into one '&': "Hide
         * &Column" gives "Hide Column", "A && B" gives "A & B", and a trailing '&' stays.
         */
        private static String stripMnemonic(String label) {
            StringBuffer sb = new StringBuffer(label.length());
            for (int i = 0, n = label.length(); i < n; i++) {
                char c = label.charAt(i);
                if (c == '&' && i + 1 < n) {
                    if (label.charAt(i + 1) == '&') {
                        sb.append('&');
                        i++;
                    }
                    continue;
                }
                sb.append(c);
            }
            return sb.toString();
        }

        /**
         * The command's status; an action without a command is unsupported
         * unless its class does the work itself (overrides actionPerformed).
         */
        public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
            // Without a command there is nothing to ask for a status, so the answer comes from the
            // action's class.
            if (action.getCommand() == null) {
                return performsItself(action) ? ActionStatusKeysInterface.ENABLED : ActionStatusKeysInterface.UNSUPPORTED;
            }
            return super.getActionStatus(action, filter);
        }

        private static boolean performsItself(BaseAction action) {
            try {
                // getMethod returns the most derived public declaration, so only a class below
                // BaseAction and SwingAction that overrides actionPerformed counts; a plain
                // SwingAction, which only guards on isEnabled, does not.
                Class declaring = action.getClass().getMethod("actionPerformed", new Class[] {ActionEvent.class}).getDeclaringClass();
                return declaring != BaseAction.class && declaring != com.ralnoro.actionprovider.SwingAction.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }
}
