package com.ralnoro.commands.olap;

import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;

/**
 * Expands a member of an OLAP model: its children are shown beside it. The
 * query's data item of the member's level gets an expand step (a navigation
 * to the children with the expand action type), and the model runs the
 * changed query.
 */
public class ExpandCommand extends MemberNavigationCommand {

    public ExpandCommand() {
        this(null);
    }

    public ExpandCommand(String name) {
        this(name, false);
    }

    public ExpandCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand, DataItemNavigationFilter.TYPE_EXPAND, EXPAND_ACTION, "EXPAND");
    }
}
