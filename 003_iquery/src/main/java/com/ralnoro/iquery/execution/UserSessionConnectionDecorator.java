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
    private final ConnectionInterface _connection;
    private final Map _executedStoredProcesses = new HashMap();

    public UserSessionConnectionDecorator(ConnectionInterface connection)
    {
        _connection = connection;
    }

    public LogicalServerInterface getServer()
    {
        return _connection == null ? null : _connection.getServer();
    }

    public Object getServerObject()
    {
        return _connection == null ? null : _connection.getServerObject();
    }

    public boolean isClosed()
    {
        return _connection != null && _connection.isClosed();
    }

    public void close()
    {
        synchronized (_executedStoredProcesses)
        {
            _executedStoredProcesses.clear();
        }
        if (_connection != null)
            _connection.close();
    }

    /** The entry registered for the stored process of the key, or null when it has not run here. */
    public Object hasStoredProcessBeenExecuted(String storedProcessKey)
    {
        synchronized (_executedStoredProcesses)
        {
            return _executedStoredProcesses.get(storedProcessKey);
        }
    }

    public void registerStoredProcessAsExecuted(String storedProcessKey, Object entry)
    {
        synchronized (_executedStoredProcesses)
        {
            _executedStoredProcesses.put(storedProcessKey, entry);
        }
    }

    public String toString()
    {
        return "Session connection: " + _connection;
    }
}
