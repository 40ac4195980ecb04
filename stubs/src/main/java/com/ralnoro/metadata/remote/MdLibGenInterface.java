// Stand-in for the SAS Open Metadata (OMR) client model: writes the SAS statements (LIBNAME, connection options) that
// assign a library.
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdLibGenInterface {

    /** The LIBNAME statement of the library (empty for a preassigned one, unless ignored). */
    String genLibname(SASLibrary library) throws MdException, RemoteException;

    /** The DBMS connection options of the library, as name=value pairs. */
    String genConnectionOptions(SASLibrary library) throws MdException, RemoteException;
}
