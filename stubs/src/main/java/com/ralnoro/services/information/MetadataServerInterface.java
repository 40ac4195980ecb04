// Stand-in for the SAS metadata server's client interface: the items registered in its folders, and the
// logical server definitions.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;

public interface MetadataServerInterface {

    String PERMISSION_READ = "Read";
    String PERMISSION_READ_METADATA = "ReadMetadata";

    /** The folder or the item the url names, or null. */
    Object getObject(PathUrl url) throws ServiceException;

    LogicalServerInterface getLogicalServer(String name);
}
