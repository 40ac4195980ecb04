package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;

import java.util.HashMap;
import java.util.List;

/**
 * Drills up one level: the last drill down step (a navigation that is not an
 * expand) of the query's data item of the level is removed, and the model, a
 * business query provider, runs the changed query.
 */
public class DrillUpCommand extends BaseCommand
    implements CommandStatusInterface, CommandSupportedInterface, ContentsChangedInterface {

    private OLAPDataSetInterface model;
    private String uniqueLevelName;
    private boolean contentsChanged;
    private final HashMap eventInfo = new HashMap(3);
    private Object eventSource;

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
        contentsChanged = false;
        DataItem item = findItem(model, uniqueLevelName);
        int index = lastDrillDownStep(item);
        if (index < 0) {
            return;
        }
        item.removeStep(index);
        BusinessQueryProviderInterface provider = (BusinessQueryProviderInterface)model;
        provider.refreshBusinessQuery(provider.getBusinessQuery());
        contentsChanged = true;
        eventInfo.clear();
        eventInfo.put("OLAP", "DRILLUP");
        eventInfo.put("level", uniqueLevelName);
        eventSource = model;
    }

    private static DataItem findItem(OLAPDataSetInterface model, String uniqueLevelName) {
        if (!(model instanceof BusinessQueryProviderInterface) || uniqueLevelName == null) {
            return null;
        }
        BusinessQuery query = ((BusinessQueryProviderInterface)model).getBusinessQuery();
        if (query == null) {
            return null;
        }
        try {
            return BusinessQueryToOLAPDataSetAdapter.findDataItem(query, model, uniqueLevelName,
                BusinessQueryToOLAPDataSetAdapter.FIND_BY_LEVEL);
        } catch (OLAPException e) {
            return null;
        }
    }

    /**
     * @return the index of the item's last navigation step that is not an
     * expand, or -1
     */
    private static int lastDrillDownStep(DataItem item) {
        if (item == null) {
            return -1;
        }
        List steps = item.getSteps();
        if (steps == null) {
            return -1;
        }
        for (int i = steps.size() - 1; i >= 0; i--) {
            Object step = steps.get(i);
            if (step instanceof DataItemNavigationFilter
                && ((DataItemNavigationFilter)step).getNavigationFilterType() == DataItemNavigationFilter.TYPE_DRILL_DOWN
                && ((StepFilterInterface)step).getActionType() != DrillDownCommand.EXPAND_ACTION) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return MODEL_TYPE_DISABLED (1) when the model is not a business query
     * provider, MODEL_MEMBER_DISABLED (4) when the level was not drilled into
     * (there is nothing to drill up from), else 0
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        Object m = (model != null) ? model : filter.getAttribute("model");
        if (!(m instanceof BusinessQueryProviderInterface) || !(m instanceof OLAPDataSetInterface)) {
            return 1;
        }
        String level = (uniqueLevelName != null) ? uniqueLevelName : (String)filter.getAttribute("uniqueLevelName");
        return (lastDrillDownStep(findItem((OLAPDataSetInterface)m, level)) >= 0) ? 0 : 4;
    }

    /** @return whether the filter (or the command) has an OLAP model */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        return actionFilter.getAttribute("model") instanceof OLAPDataSetInterface || model != null;
    }

    public OLAPDataSetInterface getModel() {
        return model;
    }

    public void setModel(OLAPDataSetInterface model) {
        this.model = model;
    }

    public String getUniqueLevelName() {
        return uniqueLevelName;
    }

    public void setUniqueLevelName(String uniqueLevelName) {
        this.uniqueLevelName = uniqueLevelName;
    }

    public boolean isContentsChanged() {
        return contentsChanged;
    }

    public HashMap getEventInfo() {
        return contentsChanged ? eventInfo : null;
    }

    public Object getEventSource() {
        return eventSource;
    }
}
