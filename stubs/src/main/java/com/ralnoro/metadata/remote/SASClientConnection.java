// Stand-in for the SAS Open Metadata (OMR) client model: how SAS connects to the data of a library (for a DBMS library the
// server, host, port, user, ...), as properties.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class SASClientConnection {

    private final AssociationList m_properties = new AssociationList();

    public void addProperty(String name, String value) {
        m_properties.add(new Property(name, value));
    }

    /** The connection's properties; with all set, also those whose value is empty. */
    public AssociationList getProperties(boolean all) throws RemoteException, MdException {
        AssociationList list = new AssociationList();
        for (int i = 0; i < m_properties.size(); i++) {
            Property p = (Property) m_properties.get(i);
            if (all || (p.getDefaultValue() != null && p.getDefaultValue().length() > 0))
                list.add(p);
        }
        return list;
    }
}
