// Stand-in for a connection to a SAS server: ties a logical server definition to the in-process server
// object that answers for it (com.ralnoro.iom.SASMDX.OLAPServer for an OLAP server).
package com.ralnoro.services.connection;

import com.ralnoro.services.information.metadata.LogicalServerInterface;

public class ServerConnection implements ConnectionInterface {

    private final LogicalServerInterface m_server;
    private final Object m_serverObject;
    private boolean m_closed;

    public ServerConnection(LogicalServerInterface server, Object serverObject) {
        m_server = server;
        m_serverObject = serverObject;
    }

    public LogicalServerInterface getServer() {
        return m_server;
    }

    public Object getServerObject() {
        return m_closed ? null : m_serverObject;
    }

    public synchronized boolean isClosed() {
        return m_closed;
    }

    public synchronized void close() {
        m_closed = true;
    }

    public String toString() {
        return "Connection to " + m_server + (m_closed ? " (closed)" : "");
    }
}
