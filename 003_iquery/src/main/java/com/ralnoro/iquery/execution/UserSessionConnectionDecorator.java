package com.ralnoro.iquery.execution;

import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * A server connection kept for a user's session; it remembers the stored processes already run on it
 * (and with which values) so that they are not run again.
 */
public class UserSessionConnectionDecorator implements ConnectionInterface
{
    private final ConnectionInterface m_connection;
    private final Map m_executedStoredProcesses = new HashMap();

    public UserSessionConnectionDecorator(ConnectionInterface connection)
    {
        m_connection = connection;
    }

    public LogicalServerInterface getServer()
    {
        return m_connection == null ? null : m_connection.getServer();
    }

    public Object getServerObject()
    {
        return m_connection == null ? null : m_connection.getServerObject();
    }

    public boolean isClosed()
    {
        return m_connection != null && m_connection.isClosed();
    }

    public void close()
    {
        synchronized (m_executedStoredProcesses)
        {
            m_executedStoredProcesses.clear();
        }
        if (m_connection != null)
            m_connection.close();
    }

    /** The entry registered for the stored process of the key, or null when it has not run here. */
    public Object hasStoredProcessBeenExecuted(String storedProcessKey)
    {
        synchronized (m_executedStoredProcesses)
        {
            return m_executedStoredProcesses.get(storedProcessKey);
        }
    }

    public void registerStoredProcessAsExecuted(String storedProcessKey, Object entry)
    {
        synchronized (m_executedStoredProcesses)
        {
            m_executedStoredProcesses.put(storedProcessKey, entry);
        }
    }

    public String toString()
    {
        return "Session connection: " + m_connection;
    }
}
