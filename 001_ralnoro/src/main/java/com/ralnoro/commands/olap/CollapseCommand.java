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
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.HashMap;
import java.util.List;

/**
 * Collapses an expanded member of an OLAP model: the expand step of the
 * member is removed from the query's data item of its level, and the model, a
 * business query provider, runs the changed query. The member is the tuple
 * element; its axis, tuple and element indexes are kept with it.
 */
public class CollapseCommand extends BaseCommand
    implements CommandStatusInterface, CommandSupportedInterface, ContentsChangedInterface {

    private OLAPDataSetInterface model;
    private TupleElementInterface tupleElement;
    private Integer axisIndex;
    private Integer tupleIndex;
    private Integer tupleElementIndex;
    private boolean contentsChanged;
    private final HashMap eventInfo = new HashMap(3);
    private Object eventSource;

    public CollapseCommand() {
        this(null);
    }

    public CollapseCommand(String name) {
        super(name);
    }

    public CollapseCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    public void execute(Object arg) {
        contentsChanged = false;
        DataItem item = findItem(model, tupleElement);
        int index = expandStep(item, tupleElement);
        if (index < 0) {
            return;
        }
        item.removeStep(index);
        BusinessQueryProviderInterface provider = (BusinessQueryProviderInterface)model;
        provider.refreshBusinessQuery(provider.getBusinessQuery());
        contentsChanged = true;
        eventInfo.clear();
        eventInfo.put("OLAP", "COLLAPSE");
        eventInfo.put("member", DrillDownCommand.nameOf(tupleElement));
        eventSource = model;
    }

    private static DataItem findItem(OLAPDataSetInterface model, TupleElementInterface element) {
        if (!(model instanceof BusinessQueryProviderInterface) || element == null) {
            return null;
        }
        BusinessQuery query = ((BusinessQueryProviderInterface)model).getBusinessQuery();
        if (query == null) {
            return null;
        }
        try {
            return BusinessQueryToOLAPDataSetAdapter.findDataItem(query, model, element,
                BusinessQueryToOLAPDataSetAdapter.FIND_BY_ELEMENT);
        } catch (OLAPException e) {
            return null;
        }
    }

    /**
     * @return the index of the item's expand step for the element, or -1
     */
    private static int expandStep(DataItem item, TupleElementInterface element) {
        String name = DrillDownCommand.nameOf(element);
        if (item == null || name == null) {
            return -1;
        }
        List steps = item.getSteps();
        if (steps == null) {
            return -1;
        }
        for (int i = steps.size() - 1; i >= 0; i--) {
            Object step = steps.get(i);
            if (step instanceof DataItemNavigationFilter
                && ((DataItemNavigationFilter)step).getNavigationFilterType() == DataItemNavigationFilter.TYPE_EXPAND
                && ((StepFilterInterface)step).getActionType() == DrillDownCommand.EXPAND_ACTION
                && name.equals(((DataItemNavigationFilter)step).getNavigationName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return MODEL_TYPE_DISABLED (1) when the model is not a business query
     * provider, MODEL_MEMBER_DISABLED (4) when the member is known and not
     * expanded, else 0
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        Object m = (filter.getAttribute("model") != null) ? filter.getAttribute("model") : model;
        if (!(m instanceof BusinessQueryProviderInterface) || !(m instanceof OLAPDataSetInterface)) {
            return 1;
        }
        Object element = (filter.getAttribute("tupleElement") != null) ? filter.getAttribute("tupleElement") : tupleElement;
        if (element instanceof TupleElementInterface) {
            TupleElementInterface te = (TupleElementInterface)element;
            return (expandStep(findItem((OLAPDataSetInterface)m, te), te) >= 0) ? 0 : 4;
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

    public Integer getAxisIndex() {
        return axisIndex;
    }

    public void setAxisIndex(Integer axisIndex) {
        this.axisIndex = axisIndex;
    }

    public Integer getTupleIndex() {
        return tupleIndex;
    }

    public void setTupleIndex(Integer tupleIndex) {
        this.tupleIndex = tupleIndex;
    }

    public Integer getTupleElementIndex() {
        return tupleElementIndex;
    }

    public void setTupleElementIndex(Integer tupleElementIndex) {
        this.tupleElementIndex = tupleElementIndex;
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
