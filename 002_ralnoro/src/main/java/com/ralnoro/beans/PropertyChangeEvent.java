package com.ralnoro.beans;

/**
 * A property change, as handed to {@link PropertyChangeSupport#processPropertyChange}.
 */
public class PropertyChangeEvent extends java.beans.PropertyChangeEvent
{
    private static final long serialVersionUID = 1L;

    public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue)
    {
        super(source, propertyName, oldValue, newValue);
    }
}
