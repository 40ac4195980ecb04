// Stand-in for the SAS Open Metadata (OMR) client model: a SAS library (libref, engine, path or DBMS connection, schema)
// registered on the metadata server.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class SASLibrary extends RelationalSchema {

    private final String m_libref;
    private final String m_engine;
    private String m_path;
    private boolean m_dbms;
    private boolean m_preassigned;
    private SASClientConnection m_connection;
    private final AssociationList m_usingPackages = new AssociationList();

    public SASLibrary(String name, String libref, String engine) {
        super(name);
        m_libref = libref;
        m_engine = engine;
    }

    public String getCMetadataType() {
        return "SASLibrary";
    }

    public String getLibref() throws RemoteException {
        return m_libref;
    }

    public String getEngine() throws RemoteException {
        return m_engine;
    }

    /** The directory of a BASE library, or null. */
    public String getPath() {
        return m_path;
    }

    public void setPath(String path) {
        m_path = path;
    }

    /** 1 when the library reaches a DBMS through a connection, else 0. */
    public int getIsDBMSLibname() throws RemoteException, MdException {
        return m_dbms ? 1 : 0;
    }

    public int getIsPreassigned() throws RemoteException {
        return m_preassigned ? 1 : 0;
    }

    public void setPreassigned(boolean preassigned) {
        m_preassigned = preassigned;
    }

    public SASClientConnection getLibraryConnection() throws RemoteException, MdException {
        return m_connection;
    }

    /** Makes the library a DBMS library reached through the connection. */
    public void setLibraryConnection(SASClientConnection connection) {
        m_connection = connection;
        m_dbms = connection != null;
    }

    /** The packages (relational schemas, directories) the library uses. */
    public AssociationList getUsingPackages() throws RemoteException, MdException {
        return m_usingPackages;
    }

    public void addUsingPackage(Object schemaOrDirectory) {
        m_usingPackages.add(schemaOrDirectory);
    }
}
