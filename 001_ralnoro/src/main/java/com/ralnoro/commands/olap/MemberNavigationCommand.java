package com.ralnoro.commands.olap;

import com.ralnoro.actionprovider.ActionStatusKeysInterface;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.step.olap.DataItemNavigationFilter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

/**
 * Base of the commands that navigate to the children of a member (drill
 * down, expand): the query's data item of the member's level gets a
 * navigation step of the command's type and action type, and the model, a
 * business query provider, runs the changed query.
 */
public abstract class MemberNavigationCommand extends OLAPNavigationCommand {

    /**
     * Fixed by each subclass: the step's type and action type and the event's action name.
     */
    private final int navigationType;
    private final int actionType;
    private final String eventName;
    private TupleElementInterface tupleElement;
    private String uniqueLevelName;

    /**
     * @param navigationType the DataItemNavigationFilter type of the step
     * @param actionType the action type of the step
     * @param eventName what the contents changed event calls the action
     */
    protected MemberNavigationCommand(String name, boolean transactionCommand,
                                      int navigationType, int actionType, String eventName) {
        super(name, transactionCommand);
        this.navigationType = navigationType;
        this.actionType = actionType;
        this.eventName = eventName;
    }

    public void execute(Object arg) {
        // setChanged is given whether a step was added.
        setChanged(addNavigationStep(getModel(), tupleElement, navigationType, actionType),
            eventName, "member", nameOf(tupleElement));
    }

    /**
     * @return MODEL_TYPE_DISABLED (1) when the model is not a business query
     * provider, MODEL_MEMBER_DISABLED (4) when the member has no children,
     * else 0
     */
    public int getCommandStatus(ActionSupportFilter filter) {
        return memberStatus(filter, getModel(), tupleElement);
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

    /**
     * @return MODEL_TYPE_DISABLED (1) when the model is not a business query
     * provider, MODEL_MEMBER_DISABLED (4) when the member has no children,
     * else 0; the filter's "model" and "tupleElement" come before the given
     * ones
     */
    private static int memberStatus(ActionSupportFilter filter, Object model, Object tupleElement) {
        // Only a business query provider is checked here. An OLAP data set is not required for the
        // status.
        if (!(attribute(filter, "model", model) instanceof BusinessQueryProviderInterface)) {
            return ActionStatusKeysInterface.MODEL_TYPE_DISABLED;
        }
        // An unknown member counts as having children, so it does not disable the action.
        return isLeaf(attribute(filter, "tupleElement", tupleElement))
            ? ActionStatusKeysInterface.MODEL_MEMBER_DISABLED : ActionStatusKeysInterface.ENABLED;
    }

    /** @return whether the element is known to have no children */
    private static boolean isLeaf(Object element) {
        if (!(element instanceof TupleElementInterface)) {
            return false;
        }
        try {
            // A count of zero or less marks a leaf.
            return ((TupleElementInterface)element).getChildCount() <= 0;
        } catch (OLAPException e) {
            // A count that cannot be read does not disable the action.
            return false;
        }
    }

    /**
     * Adds a navigation to the children of the element to the query's data
     * item of the element's level and refreshes the query.
     * @return whether the query was changed
     */
    private static boolean addNavigationStep(OLAPDataSetInterface model, TupleElementInterface element, int navigationType, int actionType) {
        String name = nameOf(element);
        // Without a member name nothing is looked up, no step is added, and the query is not
        // refreshed.
        DataItem item = (name == null) ? null : findItem(model, element);
        if (item == null) {
            return false;
        }
        // The step is added before the refresh, so the refreshed query includes it.
        item.addStep(new DataItemNavigationFilter(navigationType, name, actionType));
        refresh(model);
        return true;
    }
}
