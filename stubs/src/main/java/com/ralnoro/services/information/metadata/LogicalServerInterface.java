// Stand-in for the SAS Foundation Services' logical server: a server (OLAP, workspace, stored process)
// as the metadata server describes it, with the address where it is reached.
package com.ralnoro.services.information.metadata;

public interface LogicalServerInterface {

    String TYPE_OLAP = "OLAP";
    String TYPE_WORKSPACE = "Workspace";
    String TYPE_STORED_PROCESS = "StoredProcess";

    String getName();

    /** One of the TYPE_ constants. */
    String getServerType();

    String getHost();

    int getPort();
}
