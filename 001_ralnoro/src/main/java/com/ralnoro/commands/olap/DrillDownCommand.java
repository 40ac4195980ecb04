package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.HashMap;

/**
 * Drills down into a member of an OLAP model: the query's data item of the
 * member's level gets a navigation step to the member's children, and the
 * model, a business query provider, runs the changed query.
 */
public class DrillDownCommand extends BaseCommand
    implements CommandStatusInterface, CommandSupportedInterface, ContentsChangedInterface {

    /** The action type of a drill down step. */
    public static final int DRILL_DOWN_ACTION = 1;
    /** The action type of an expand step. */
    public static final int EXPAND_ACTION = 6;

    private OLAPDataSetInterface model;
    private TupleElementInterface tupleElement;
    private String uniqueLevelName;
    private boolean contentsChanged;
    private final HashMap eventInfo = new HashMap(3);
    private Object eventSource;

    public DrillDownCommand() {
        this(null);
    }

    public DrillDownCommand(String name) {
        super(name);
    }

    public DrillDownCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    public void execute(Object arg) {
        contentsChanged = addNavigationStep(model, tupleElement, DataItemNavigationFilter.TYPE_DRILL_DOWN, DRILL_DOWN_ACTION);
        if (contentsChanged) {
            eventInfo.clear();
            eventInfo.put("OLAP", "DRILLDOWN");
            eventInfo.put("member", nameOf(tupleElement));
            eventSource = model;
        }
    }

    /** @return the element's (unique) name, or null when it can't be read */
    static String nameOf(TupleElementInterface element) {
        if (element == null) {
            return null;
        }
        try {
            return element.getName();
        } catch (OLAPException e) {
            return null;
        }
    }

    /** @return whether the element is known to have no children */
    static boolean isLeaf(Object element) {
        if (!(element instanceof TupleElementInterface)) {
            return false;
        }
        try {
            return ((TupleElementInterface)element).getChildCount() <= 0;
        } catch (OLAPException e) {
            return false;
        }
    }

    /**
     * Adds a navigation to the children of the element to the query's data
     * item of the element's level and refreshes the query.
     * @return whether the query was changed
     */
    static boolean addNavigationStep(OLAPDataSetInterface model, TupleElementInterface element, int navigationType, int actionType) {
        String name = nameOf(element);
        if (!(model instanceof BusinessQueryProviderInterface) || name == null) {
            return false;
        }
        BusinessQueryProviderInterface provider = (BusinessQueryProviderInterface)model;
        BusinessQuery query = provider.getBusinessQuery();
        if (query == null) {
            return false;
        }
        try {
            DataItem item = BusinessQueryToOLAPDataSetAdapter.findDataItem(query, model, element,
                BusinessQueryToOLAPDataSetAdapter.FIND_BY_ELEMENT);
            if (item == null) {
                return false;
            }
            item.addStep(new DataItemNavigationFilter(navigationType, name, actionType));
        } catch (OLAPException e) {
            return false;
        }
        provider.refreshBusinessQuery(query);
        return true;
    }

    /**
     * @return MODEL_TYPE_DISABLED (1) when the model is not a business query
     * provider, MODEL_MEMBER_DISABLED (4) when the member has no children,
     * else 0
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        Object m = (filter.getAttribute("model") != null) ? filter.getAttribute("model") : model;
        if (!(m instanceof BusinessQueryProviderInterface)) {
            return 1;
        }
        Object element = (filter.getAttribute("tupleElement") != null) ? filter.getAttribute("tupleElement") : tupleElement;
        if (isLeaf(element)) {
            return 4;
        }
        return 0;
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

    public TupleElementInterface getTupleElement() {
        return tupleElement;
    }

    public void setTupleElement(TupleElementInterface tupleElement) {
        this.tupleElement = tupleElement;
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
