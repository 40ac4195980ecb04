package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of the hold and release row actions: the
 * command's row is the clicked row's model index (filter attribute
 * "modelRow") and its hold interface the row header ("heldRows").
 */
public abstract class BaseHoldRowStrategy extends BaseTableRowStrategy {

    public BaseHoldRowStrategy() {
        super();
    }

    public BaseHoldRowStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("row", null, "modelRow");
        addDynamicValueInfo("holdInterface", null, "heldRows");
    }
}
