// Stand-in for the SAS servers' connection settings: where the metadata, OLAP, workspace and stored-process
// servers that the stand-ins replace are found. No address is fixed: the system properties below point at
// a host (this machine by default) and the stand-ins run there, in this process.
package com.ralnoro.services;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class ServerSettings {

    /** Host of the SAS servers; default: the name of this machine. */
    public static final String HOST_PROPERTY = "ralnoro.sas.host";
    /** Port of the metadata server; default 8561. */
    public static final String METADATA_PORT_PROPERTY = "ralnoro.sas.metadata.port";
    /** Port of the OLAP server; default 5451. */
    public static final String OLAP_PORT_PROPERTY = "ralnoro.sas.olap.port";
    /** Port of the stored process server; default 8601. */
    public static final String STORED_PROCESS_PORT_PROPERTY = "ralnoro.sas.storedprocess.port";
    /** JDBC URL of the workspace server's WORK library; default an in-memory H2 database. */
    public static final String WORKSPACE_JDBC_URL_PROPERTY = "ralnoro.sas.workspace.jdbc.url";

    private ServerSettings() {
    }

    public static String getHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null && host.trim().length() > 0)
            return host.trim();
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    public static int getPort(String property, int defaultPort) {
        String value = System.getProperty(property);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // fall back to the default
            }
        }
        return defaultPort;
    }

    public static String getWorkspaceJdbcUrl() {
        return System.getProperty(WORKSPACE_JDBC_URL_PROPERTY, "jdbc:h2:mem:ralnoro_work;DB_CLOSE_DELAY=-1");
    }

    /**
     * True when the host names this machine (the only place where the stand-ins run).
     */
    public static boolean isThisMachine(String host) {
        if (host == null)
            return false;
        if (host.equalsIgnoreCase(getHost()) || host.equalsIgnoreCase("localhost"))
            return true;
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || address.equals(InetAddress.getLocalHost());
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
