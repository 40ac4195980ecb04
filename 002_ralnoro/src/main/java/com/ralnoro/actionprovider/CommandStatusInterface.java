package com.ralnoro.actionprovider;

/**
 * A command that reports the status of its action for a given context. The
 * status is a combination of the action status flags of
 * {@link ActionStatusKeysInterface}; 0 means enabled.
 */
public interface CommandStatusInterface {

    /**
     * @param filter the context the action is asked for
     * @return the status flags
     */
    public int getCommandStatus(ActionSupportFilter filter);
}
