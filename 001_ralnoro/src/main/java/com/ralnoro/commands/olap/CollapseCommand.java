package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.TupleElementInterface;

/**
 * Collapses an expanded member of an OLAP model: the expand step of the
 * member is removed from the query's data item of its level, and the model, a
 * business query provider, runs the changed query. The member is the tuple
 * element; its axis, tuple and element indexes are kept with it.
 */
public class CollapseCommand extends OLAPNavigationCommand {

    private TupleElementInterface tupleElement;
    private Integer axisIndex;
    private Integer tupleIndex;
    private Integer tupleElementIndex;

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
        // setChanged is given whether removeStep changed the query, the event action "COLLAPSE"
        // and the member's name.
        DataItem item = findItem(getModel(), tupleElement);
        setChanged(removeStep(getModel(), item, expandStep(item, tupleElement)), "COLLAPSE", "member", nameOf(tupleElement));
    }

    /**
     * @return MODEL_TYPE_DISABLED (1) when the model is not a business query
     * provider, MODEL_MEMBER_DISABLED (4) when the member is known and not
     * expanded, else 0
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        Object m = attribute(filter, "model", getModel());
        // The model must be both a business query provider and an OLAP data set.
        if (!(m instanceof BusinessQueryProviderInterface) || !(m instanceof OLAPDataSetInterface)) {
            return ActionStatusKeysInterface.MODEL_TYPE_DISABLED;
        }
        // The filter's member comes before the command's own.
        Object element = attribute(filter, "tupleElement", tupleElement);
        if (element instanceof TupleElementInterface) {
            TupleElementInterface te = (TupleElementInterface)element;
            // Enabled only when the member's data item holds an expand step of it, the reverse of
            // ExpandCommand. A known member of a valid model therefore never has both enabled.
            return (expandStep(findItem((OLAPDataSetInterface)m, te), te) >= 0)
                ? ActionStatusKeysInterface.ENABLED : ActionStatusKeysInterface.MODEL_MEMBER_DISABLED;
        }
        // An unknown member does not disable the action.
        return ActionStatusKeysInterface.ENABLED;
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
}
