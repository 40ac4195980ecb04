// Stand-in for the SAS Open Metadata (OMR) client model: a relational schema (a set of tables) registered on the metadata
// server.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class RelationalSchema {

    private final String m_name;
    private final AssociationList m_tables = new AssociationList();
    private MdObjectStore m_objectStore = MdObjectStore.DEFAULT;

    public RelationalSchema(String name) {
        m_name = name;
    }

    public String getName() throws RemoteException {
        return m_name;
    }

    /** The OMR type of the object. */
    public String getCMetadataType() throws RemoteException {
        return "RelationalSchema";
    }

    /** The table objects (any object standing for a table: a name, a table resource). */
    public AssociationList getTables() throws RemoteException, MdException {
        return m_tables;
    }

    public MdObjectStore getObjectStore() {
        return m_objectStore;
    }

    public String toString() {
        return m_name;
    }
}
