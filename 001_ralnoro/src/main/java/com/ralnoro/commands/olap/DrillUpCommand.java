package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;

/**
 * Drills up one level: the last drill down step (a navigation that is not an
 * expand) of the query's data item of the level is removed, and the model, a
 * business query provider, runs the changed query.
 */
public class DrillUpCommand extends OLAPNavigationCommand {

    private String uniqueLevelName;

    public DrillUpCommand() {
        this(null);
    }

    public DrillUpCommand(String name) {
        super(name);
    }

    public DrillUpCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    public void execute(Object arg) {
        DataItem item = findItem(getModel(), uniqueLevelName);
        // Only the last drill down step is removed, so repeated drill ups go back one level at a
        // time. Expand steps stay.
        setChanged(removeStep(getModel(), item, lastDrillDownStep(item)), "DRILLUP", "level", uniqueLevelName);
    }

    /**
     * @return the index of the item's last navigation step that is not an
     * expand, or -1
     */
    private static int lastDrillDownStep(DataItem item) {
        return lastNavigationStep(item, DataItemNavigationFilter.TYPE_DRILL_DOWN, false, null);
    }

    /**
     * @return MODEL_TYPE_DISABLED (1) when the model is not a business query
     * provider, MODEL_MEMBER_DISABLED (4) when the level was not drilled into
     * (there is nothing to drill up from), else 0; the filter's "model" and
     * "uniqueLevelName" come before the command's
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        Object m = attribute(filter, "model", getModel());
        if (!(m instanceof BusinessQueryProviderInterface) || !(m instanceof OLAPDataSetInterface)) {
            return ActionStatusKeysInterface.MODEL_TYPE_DISABLED;
        }
        // The filter's value must be a String, or the cast throws.
        String level = (String)attribute(filter, "uniqueLevelName", uniqueLevelName);
        return (lastDrillDownStep(findItem((OLAPDataSetInterface)m, level)) >= 0)
            ? ActionStatusKeysInterface.ENABLED : ActionStatusKeysInterface.MODEL_MEMBER_DISABLED;
    }

    public String getUniqueLevelName() {
        return uniqueLevelName;
    }

    public void setUniqueLevelName(String uniqueLevelName) {
        this.uniqueLevelName = uniqueLevelName;
    }
}
