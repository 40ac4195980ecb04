package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;

/**
 * Opens the data item selector, in which the user chooses the columns
 * (data items) of the query behind the viewer. Loaded by name by the query
 * selector strategy.
 */
public class DataItemSelectorCommand extends BaseSelectorCommand implements CommandSupportedInterface {

    public DataItemSelectorCommand() {
        super();
    }

    public DataItemSelectorCommand(String name) {
        super(name);
    }

    /**
     * @return whether there is a model whose data items can be chosen
     */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        return actionFilter.getAttribute("model") != null;
    }
}
