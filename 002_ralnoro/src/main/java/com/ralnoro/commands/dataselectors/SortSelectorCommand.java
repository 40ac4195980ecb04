package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;
import com.ralnoro.table.SortableInterface;

/**
 * Opens the sort selector on a sortable model; the selector sorts the model
 * when the user applies the changes.
 */
public class SortSelectorCommand extends BaseSelectorCommand implements CommandSupportedInterface {

    public SortSelectorCommand() {
        super();
    }

    public SortSelectorCommand(String name) {
        super(name);
    }

    public SortSelectorCommand(String name, String actionClass) {
        super(name, actionClass);
    }

    /**
     * @return whether the filter's model can be sorted
     */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        Object m = actionFilter.getAttribute("model");
        return (m instanceof SortableInterface) && ((SortableInterface)m).isSortAllowed();
    }
}
