package com.ralnoro.commands.dataselectors;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandSupportedInterface;

/**
 * Opens the percent calculations selector, in which the user adds percent of
 * total columns to the model. Loaded by name by its strategy, through the
 * (String, boolean) constructor.
 */
public class PercentCalculationsCommand extends BaseSelectorCommand implements CommandSupportedInterface {

    public PercentCalculationsCommand() {
        super();
    }

    public PercentCalculationsCommand(String name) {
        super(name);
    }

    /**
     * @param name the display name
     * @param transactionCommand true when the changes are reported only when
     * the selector is committed
     */
    public PercentCalculationsCommand(String name, boolean transactionCommand) {
        super(name, transactionCommand);
    }

    /**
     * @return whether there is a model to add percent calculations to
     */
    public boolean isSupported(ActionSupportFilter actionFilter) {
        return actionFilter.getAttribute("model") != null;
    }
}
