// Stand-in for the SAS Foundation Services' user context implementation: a named user of the metadata
// server stand-in (com.ralnoro.services.information.MetadataServer).
package com.ralnoro.services.user;

public class UserContext implements UserContextInterface {

    private final String m_name;

    public UserContext(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public String toString() {
        return "UserContext[" + m_name + "]";
    }
}
