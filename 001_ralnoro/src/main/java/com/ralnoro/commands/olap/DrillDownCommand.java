package com.ralnoro.commands.olap;

import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;

/**
 * Drills down into a member of an OLAP model: the query's data item of the
 * member's level gets a navigation step to the member's children, and the
 * model, a business query provider, runs the changed query.
 */
public class DrillDownCommand extends MemberNavigationCommand {

    public DrillDownCommand() {
        this(null);
    }

    public DrillDownCommand(String name) {
        this(name, false);
    }

    public DrillDownCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand, DataItemNavigationFilter.TYPE_DRILL_DOWN, DRILL_DOWN_ACTION, "DRILLDOWN");
    }
}
