package com.ralnoro.actionprovider.support.tableview;

import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.support.BaseActionProviderSupport;

/**
 * Base class of the table view provider supports. {@link #initialize()}
 * registers the dynamic values and then the default actions of the areas;
 * subclasses add theirs to both.
 */
public abstract class BaseTableViewSupport extends BaseActionProviderSupport implements SwingTableViewAreaInterface {

    /** The areas every table view support defines. */
    private static final String[] AREAS = {
        TITLE_AREA, ROW_HEADER_AREA, COLUMN_HEADER_AREA, DATA_CELL_AREA, DRAG_COLUMN_AREA, EDIT_COLUMN_AREA
    };

    public BaseTableViewSupport(Class actionClass) {
        super(actionClass);
    }

    public void initialize() {
        registerDynamicValueInfo();
        createDefaultActions();
    }

    /**
     * Registers the values all areas share: the table and its model, read
     * from the filter.
     */
    protected void registerDynamicValueInfo() {
        for (int i = 0; i < AREAS.length; i++) {
            addDynamicValueInfo(AREAS[i], "table", null, null, null, false);
            addDynamicValueInfo(AREAS[i], "model", null, null, null, false);
        }
    }

    /**
     * Defines the areas; subclasses register their actions after calling
     * this.
     */
    protected void createDefaultActions() {
        for (int i = 0; i < AREAS.length; i++) {
            addAreaType(AREAS[i]);
        }
    }

    /**
     * Makes the action of the type (see newActionInstance) and registers it
     * as the area's default action of that type.
     * @return the action, or null when the support makes none of that type
     */
    protected BaseAction createAndRegisterAction(String areaType, String actionType) {
        BaseAction action = newActionInstance(areaType, actionType);
        if (action != null) {
            addDefaultAction(action, areaType);
        }
        return action;
    }
}
