package com.ralnoro.iquery.execution;

import com.ralnoro.services.connection.ServerConnection;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The server connections and temporary table names of a user's session: a connection to a server is
 * made once and reused by the session's queries until the session closes them.
 */
public class ConnectionRecycler
{
    private static final Map s_recyclers = new WeakHashMap();
    private static int s_tableCounter;

    private final Map _connections = new HashMap();

    private ConnectionRecycler()
    {
    }

    /** The recycler of the session (one per session; null stands for a session of its own). */
    public static synchronized ConnectionRecycler getInstance(SessionContextInterface session)
    {
        Object key = session == null ? (Object) ConnectionRecycler.class : session;
        ConnectionRecycler recycler = (ConnectionRecycler) s_recyclers.get(key);
        if (recycler == null)
        {
            recycler = new ConnectionRecycler();
            s_recyclers.put(key, recycler);
        }
        return recycler;
    }

    /** A new name for a table in the WORK library, unique in this process. */
    public String getNewTemporaryTableName()
    {
        synchronized (ConnectionRecycler.class)
        {
            return "IQTMP" + (++s_tableCounter);
        }
    }

    /** The session's connection to the server, made when first asked for. */
    public synchronized UserSessionConnectionDecorator getConnection(LogicalServerInterface server, Object serverObject)
    {
        String key = server == null ? "" : server.getName() + "@" + server.getHost() + ":" + server.getPort();
        UserSessionConnectionDecorator connection = (UserSessionConnectionDecorator) _connections.get(key);
        if (connection == null || connection.isClosed())
        {
            connection = new UserSessionConnectionDecorator(new ServerConnection(server, serverObject));
            _connections.put(key, connection);
        }
        return connection;
    }

    /** Closes the session's connections. */
    public synchronized void closeAll()
    {
        for (Iterator it = _connections.values().iterator(); it.hasNext();)
            ((UserSessionConnectionDecorator) it.next()).close();
        _connections.clear();
    }
}
