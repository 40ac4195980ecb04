package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseContentsChangedCommand;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class of the commands that navigate an OLAP model (drill down, drill
 * up, expand, collapse): they change the navigation steps of the model's
 * business query and have the model, a business query provider, run the
 * changed query. Holds the model; its base holds the contents changed event.
 */
public abstract class OLAPNavigationCommand extends BaseContentsChangedCommand
    implements CommandStatusInterface, CommandSupportedInterface {

    /** The action type of a drill down step. */
    public static final int DRILL_DOWN_ACTION = 1;
    /** The action type of an expand step. */
    public static final int EXPAND_ACTION = 6;

    private static final Logger logger = LogManager.getLogger(OLAPNavigationCommand.class);

    private OLAPDataSetInterface model;

    public OLAPNavigationCommand(String name) {
        super(name);
    }

    public OLAPNavigationCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    /**
     * Records the outcome of an execution: when the query was changed, the
     * event tells the action ("OLAP" and the given entry) and comes from the
     * model.
     */
    protected void setChanged(boolean changed, String action, String key, Object value) {
        contentsChanged = changed;
        if (changed) {
            eventInfo.clear();
            eventInfo.put("OLAP", action);
            eventInfo.put(key, value);
            eventSource = model;
        }
    }

    /** @return the filter's attribute of that name, or the fallback when it has none */
    static Object attribute(ActionSupportFilter filter, String name, Object fallback) {
        Object value = filter.getAttribute(name);
        return (value != null) ? value : fallback;
    }

    /** @return the element's (unique) name, or null when it can't be read */
    static String nameOf(TupleElementInterface element) {
        if (element == null) {
            return null;
        }
        try {
            return element.getName();
        } catch (OLAPException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /** @return the business query of the model, or null when it has none */
    private static BusinessQuery queryOf(OLAPDataSetInterface model) {
        return (model instanceof BusinessQueryProviderInterface)
            ? ((BusinessQueryProviderInterface)model).getBusinessQuery() : null;
    }

    /** @return the query's data item of the element, or null */
    static DataItem findItem(OLAPDataSetInterface model, TupleElementInterface element) {
        BusinessQuery query = queryOf(model);
        if (query == null || element == null) {
            return null;
        }
        try {
            return BusinessQueryToOLAPDataSetAdapter.findDataItem(query, model, element,
                BusinessQueryToOLAPDataSetAdapter.FIND_BY_ELEMENT);
        } catch (OLAPException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /** @return the query's data item of the level, or null */
    static DataItem findItem(OLAPDataSetInterface model, String uniqueLevelName) {
        BusinessQuery query = queryOf(model);
        if (query == null || uniqueLevelName == null) {
            return null;
        }
        try {
            return BusinessQueryToOLAPDataSetAdapter.findDataItem(query, model, uniqueLevelName,
                BusinessQueryToOLAPDataSetAdapter.FIND_BY_LEVEL);
        } catch (OLAPException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /** Runs the model's (changed) business query. */
    static void refresh(OLAPDataSetInterface model) {
        BusinessQueryProviderInterface provider = (BusinessQueryProviderInterface)model;
        provider.refreshBusinessQuery(provider.getBusinessQuery());
    }

    /**
     * Removes the step at the index (when it is not negative) of the model's
     * data item and refreshes the query.
     * @return whether the query was changed
     */
    static boolean removeStep(OLAPDataSetInterface model, DataItem item, int index) {
        if (index < 0) {
            return false;
        }
        item.removeStep(index);
        refresh(model);
        return true;
    }

    /**
     * @return the index of the item's expand step for the element, or -1
     */
    static int expandStep(DataItem item, TupleElementInterface element) {
        String name = nameOf(element);
        if (name == null) {
            return -1;
        }
        return lastNavigationStep(item, DataItemNavigationFilter.TYPE_EXPAND, true, name);
    }

    /**
     * @return the index of the item's last navigation step of the type whose
     * action is (or, when expand is false, is not) the expand action and,
     * when a name is given, that navigates from that member; or -1
     */
    static int lastNavigationStep(DataItem item, int navigationType, boolean expand, String name) {
        List steps = (item == null) ? null : item.getSteps();
        if (steps == null) {
            return -1;
        }
        for (int i = steps.size() - 1; i >= 0; i--) {
            Object step = steps.get(i);
            if (step instanceof DataItemNavigationFilter
                && ((DataItemNavigationFilter)step).getNavigationFilterType() == navigationType
                && (((StepFilterInterface)step).getActionType() == EXPAND_ACTION) == expand
                && (name == null || name.equals(((DataItemNavigationFilter)step).getNavigationName()))) {
                return i;
            }
        }
        return -1;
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
}
