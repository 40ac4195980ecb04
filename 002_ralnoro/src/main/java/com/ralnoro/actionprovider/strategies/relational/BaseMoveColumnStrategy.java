package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of the move column actions: the command
 * moves the column "moveColumn" of the "moveColumnInterface" (the model) by
 * one column, or by the distance the subclass registers.
 */
public abstract class BaseMoveColumnStrategy extends BaseTableColumnStrategy {

    public BaseMoveColumnStrategy() {
        super();
    }

    public BaseMoveColumnStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("moveColumnInterface", null, null);
        addDynamicValueInfo("moveColumn", null, null);
    }
}
