package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of actions on a cell: the clicked row and
 * column (filter attributes "row" and "column", view indexes).
 */
public abstract class BaseTableRowColumnStrategy extends BaseRelationalStrategy {

    public BaseTableRowColumnStrategy() {
        super();
    }

    public BaseTableRowColumnStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("row", null, null);
        addDynamicValueInfo("column", null, null);
    }
}
