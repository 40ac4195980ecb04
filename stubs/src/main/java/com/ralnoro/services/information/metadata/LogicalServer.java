// Stand-in for a logical server definition of the SAS metadata server: a name, a type and an address.
// The address comes from com.ralnoro.services.ServerSettings unless a caller gives one.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServerSettings;

public class LogicalServer implements LogicalServerInterface {

    private final String m_name;
    private final String m_type;
    private final String m_host;
    private final int m_port;

    public LogicalServer(String name, String type) {
        this(name, type, ServerSettings.getHost(), defaultPort(type));
    }

    public LogicalServer(String name, String type, String host, int port) {
        m_name = name;
        m_type = type;
        m_host = host;
        m_port = port;
    }

    private static int defaultPort(String type) {
        if (TYPE_OLAP.equals(type))
            return ServerSettings.getPort(ServerSettings.OLAP_PORT_PROPERTY, 5451);
        if (TYPE_STORED_PROCESS.equals(type))
            return ServerSettings.getPort(ServerSettings.STORED_PROCESS_PORT_PROPERTY, 8601);
        // Any type other than OLAP or StoredProcess, Workspace included, gets the metadata port
        // plus 30, which is 8591 when no port property is set.
        return ServerSettings.getPort(ServerSettings.METADATA_PORT_PROPERTY, 8561) + 30;
    }

    public String getName() {
        return m_name;
    }

    public String getServerType() {
        return m_type;
    }

    public String getHost() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LogicalServerInterface))
            return false;
        LogicalServerInterface s = (LogicalServerInterface) o;
        return m_name.equals(s.getName()) && m_type.equals(s.getServerType()) && m_host.equals(s.getHost())
                && m_port == s.getPort();
    }

    public int hashCode() {
        return m_name.hashCode() * 31 + m_port;
    }

    public String toString() {
        return m_name + " (" + m_type + " server at " + m_host + ":" + m_port + ")";
    }
}
