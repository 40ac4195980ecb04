package com.ralnoro.swing.visuals;

import com.ralnoro.codepolicy.SASScope;

/**
 * Interface for use by classes which can externally interrogate and configure SAS Swing components
 */
@SASScope
public interface ConfigPanelInterface
{

    /**
     * Validates a value as the proper type and throws a runtime exception if not
     * @param element
     * @param value
     */
    public void validateInitValue(Config.Element element, Object value); 

}
