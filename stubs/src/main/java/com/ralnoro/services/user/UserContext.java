// Stand-in for the SAS Foundation Services' user context implementation: a named user of the metadata
// server stand-in (com.ralnoro.services.information.MetadataServer).
package com.ralnoro.services.user;

import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.MetadataServerInterface;

public class UserContext implements UserContextInterface {

    private final String m_name;
    private final MetadataServerInterface m_metadataServer;

    public UserContext(String name) {
        this(name, MetadataServer.getInstance());
    }

    public UserContext(String name, MetadataServerInterface metadataServer) {
        m_name = name;
        m_metadataServer = metadataServer;
    }

    public String getName() {
        return m_name;
    }

    /** The metadata server this user is logged on to. */
    public MetadataServerInterface getMetadataServer() {
        return m_metadataServer;
    }

    public String toString() {
        return "UserContext[" + m_name + "]";
    }
}
