package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of the actions that open a selector dialog
 * on the viewer's model (filter attribute "model"; "selectorModel" when the
 * selector edits another model).
 */
public abstract class BaseSelectorStrategy extends BaseRelationalStrategy {

    public BaseSelectorStrategy() {
        super();
    }

    public BaseSelectorStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("model", "getSelectorModel", null);
    }
}
