package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.ContentsChangedInterface;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;

import java.util.HashMap;

/**
 * Expands a member of an OLAP model: its children are shown beside it. The
 * query's data item of the member's level gets an expand step (a navigation
 * to the children with the expand action type), and the model runs the
 * changed query.
 */
public class ExpandCommand extends BaseCommand
    implements CommandStatusInterface, CommandSupportedInterface, ContentsChangedInterface {

    private OLAPDataSetInterface model;
    private TupleElementInterface tupleElement;
    private String uniqueLevelName;
    private boolean contentsChanged;
    private final HashMap eventInfo = new HashMap(3);
    private Object eventSource;

    public ExpandCommand() {
        this(null);
    }

    public ExpandCommand(String name) {
        super(name);
    }

    public ExpandCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    public void execute(Object arg) {
        contentsChanged = DrillDownCommand.addNavigationStep(model, tupleElement,
            DataItemNavigationFilter.TYPE_EXPAND, DrillDownCommand.EXPAND_ACTION);
        if (contentsChanged) {
            eventInfo.clear();
            eventInfo.put("OLAP", "EXPAND");
            eventInfo.put("member", DrillDownCommand.nameOf(tupleElement));
            eventSource = model;
        }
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
        if (DrillDownCommand.isLeaf(element)) {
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
