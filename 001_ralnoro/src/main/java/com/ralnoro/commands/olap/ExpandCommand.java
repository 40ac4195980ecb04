package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;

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
        // Not a transaction command unless asked for.
        this(name, false);
    }

    public ExpandCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand, DataItemNavigationFilter.TYPE_EXPAND, EXPAND_ACTION, "EXPAND");
    }

    /**
     * @return as for the other member navigations, and MODEL_MEMBER_DISABLED
     * (4) when the member is expanded already
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        int status = super.getCommandStatus(filter);
        Object model = attribute(filter, "model", getModel());
        Object element = attribute(filter, "tupleElement", getTupleElement());
        // A disabled base status is returned as it is. The expanded check runs only for an
        // enabled, known member of an OLAP data set.
        if (status != ActionStatusKeysInterface.ENABLED || !(model instanceof OLAPDataSetInterface)
            || !(element instanceof TupleElementInterface)) {
            return status;
        }
        TupleElementInterface member = (TupleElementInterface)element;
        // An existing expand step of the member disables, so a member is expanded at most once.
        return (expandStep(findItem((OLAPDataSetInterface)model, member), member) >= 0)
            ? ActionStatusKeysInterface.MODEL_MEMBER_DISABLED : ActionStatusKeysInterface.ENABLED;
    }
}
