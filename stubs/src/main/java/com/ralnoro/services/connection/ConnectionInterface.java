// Stand-in for the SAS Foundation Services' connection: an open connection to one of the SAS servers
// (OLAP, workspace, stored process) that the stand-ins replace.
package com.ralnoro.services.connection;

import com.ralnoro.services.information.metadata.LogicalServerInterface;

public interface ConnectionInterface {

    /** The logical server the connection is open to. */
    LogicalServerInterface getServer();

    /** The server's top level object (for an OLAP server, the com.ralnoro.iom.SASMDX.IMDXServer). */
    Object getServerObject();

    boolean isClosed();

    void close();
}
