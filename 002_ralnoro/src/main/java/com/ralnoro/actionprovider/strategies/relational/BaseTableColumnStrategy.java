package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of actions on a column: the command's column
 * is the clicked column's model index (filter attribute "modelColumn").
 */
public abstract class BaseTableColumnStrategy extends BaseRelationalStrategy {

    public BaseTableColumnStrategy() {
        super();
    }

    public BaseTableColumnStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("column", null, "modelColumn");
    }
}
