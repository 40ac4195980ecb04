package com.ralnoro.actionprovider.strategies.relational;

import com.ralnoro.actionprovider.util.relational.RelationalActionUtil;

/**
 * Base class of the strategies of the sort actions: the command sorts the
 * model (filter attribute "model") by the clicked column's model index.
 */
public abstract class BaseSortStrategy extends BaseTableColumnStrategy {

    public BaseSortStrategy() {
        super();
    }

    public BaseSortStrategy(boolean swing, RelationalActionUtil util) {
        super(swing, util);
    }
}
