package com.ralnoro.beans;

import com.ralnoro.util.Command;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Executes a command on each property change, with the event as its target.
 */
public class PropertyChangeCommandAdaptor implements PropertyChangeListener
{
    private final Command m_command;

    public PropertyChangeCommandAdaptor(Command command)
    {
        m_command = command;
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        if (m_command != null && m_command.isExecutable())
            m_command.execute(event);
    }
}
