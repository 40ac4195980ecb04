package com.ralnoro.beans;

/**
 * java.beans.PropertyChangeSupport that can also pass on an event made elsewhere.
 */
public class PropertyChangeSupport extends java.beans.PropertyChangeSupport
{
    private static final long serialVersionUID = 1L;

    public PropertyChangeSupport(Object source)
    {
        super(source);
    }

    /** Sends the event to the listeners (those of all properties and those of its property). */
    public void processPropertyChange(java.beans.PropertyChangeEvent event)
    {
        firePropertyChange(event);
    }
}
