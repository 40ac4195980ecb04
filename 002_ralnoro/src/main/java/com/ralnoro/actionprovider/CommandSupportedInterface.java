package com.ralnoro.actionprovider;

/**
 * A command that tells whether it can be used at all in a given context. An
 * action whose command is not supported gets the UNSUPPORTED status.
 */
public interface CommandSupportedInterface {

    /**
     * @param actionFilter the context the action is asked for
     * @return whether the command applies
     */
    public boolean isSupported(ActionSupportFilter actionFilter);
}
