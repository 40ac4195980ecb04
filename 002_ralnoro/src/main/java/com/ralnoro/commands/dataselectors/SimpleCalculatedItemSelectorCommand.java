package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;

/**
 * Opens the calculated item selector, in which the user adds, changes and
 * removes the calculated columns of the model. Loaded by name by the simple
 * calculated item selector strategy.
 */
public class SimpleCalculatedItemSelectorCommand extends BaseSelectorCommand implements CommandSupportedInterface {

    public SimpleCalculatedItemSelectorCommand() {
        super();
    }

    public SimpleCalculatedItemSelectorCommand(String name) {
        super(name);
    }

    /**
     * @return whether there is a model to add calculated items to
     */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        return actionFilter.getAttribute("model") != null;
    }
}
