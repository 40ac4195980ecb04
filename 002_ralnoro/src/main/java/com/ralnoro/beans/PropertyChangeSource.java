package com.ralnoro.beans;

import java.beans.PropertyChangeListener;

/**
 * An object that tells listeners about changes of its properties.
 */
public interface PropertyChangeSource
{
    /**
     * Registers a listener to be told when a property of this object changes.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
