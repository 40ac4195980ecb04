package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of the hold, release and show column
 * actions: the command's hold interface is the column header (filter
 * attribute "heldColumns").
 */
public abstract class BaseHoldColumnStrategy extends BaseTableColumnStrategy {

    public BaseHoldColumnStrategy() {
        super();
    }

    public BaseHoldColumnStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("holdInterface", null, "heldColumns");
    }
}
