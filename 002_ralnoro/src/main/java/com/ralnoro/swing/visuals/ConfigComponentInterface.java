package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

/**
 * Capabilities for components which can be interrogated and configured.
 */
@SASScope
public interface ConfigComponentInterface
{
    /**
     * Get Config value.
     * @return  Config object.
     */
    Config getConfig();
    
    /**
     * Set the Config object into the component.
     * @param config
     */
    void setConfig(Config config);
}
