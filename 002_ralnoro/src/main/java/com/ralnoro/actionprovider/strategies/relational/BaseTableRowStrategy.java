package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of actions on a row: the command's row is
 * the clicked row (filter attribute "row", a view index).
 */
public abstract class BaseTableRowStrategy extends BaseRelationalStrategy {

    public BaseTableRowStrategy() {
        super();
    }

    public BaseTableRowStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("row", null, null);
    }
}
