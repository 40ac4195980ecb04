package com.ralnoro.actionprovider.strategies.olap;

import com.ralnoro.actionprovider.strategies.BaseActionStrategy;

/**
 * Base class of the strategies of actions that navigate an OLAP model
 * (drill down and up, expand, collapse, change the measure). The model is a
 * dynamic value, read from the filter attribute "model" for each request.
 */
public abstract class BaseOLAPModelStrategy extends BaseActionStrategy {

    public BaseOLAPModelStrategy() {
    }

    public BaseOLAPModelStrategy(boolean swing, Object utilObject) {
        super(swing, utilObject);
    }

    protected void initialize() {
        super.initialize();
        addDynamicValueInfo("model", null, null, null);
    }
}
