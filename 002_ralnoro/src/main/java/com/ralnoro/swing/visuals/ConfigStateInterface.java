package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

/**
 * Interface defining necessary behavior and interface for the main SAS Swing components
 */
@SASScope
public interface ConfigStateInterface extends ConfigComponentInterface
{
    /**
     * Gets the state of the component.
     * @return state
     */
    public Config.Element getState();
}
