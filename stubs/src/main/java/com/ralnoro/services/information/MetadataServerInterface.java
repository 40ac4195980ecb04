// Stand-in for the SAS metadata server's client interface: folders of registered items, logical server
// definitions (and which OLAP server holds which cube), and the permissions on the registered items.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.util.List;

public interface MetadataServerInterface {

    String PERMISSION_READ = "Read";
    String PERMISSION_READ_METADATA = "ReadMetadata";

    /** The folder at the path (a PathUrl text or a plain path), or null when none was registered. */
    FolderInterface getFolder(String path) throws ServiceException;

    /** The folder or the item the url names, or null. */
    Object getObject(PathUrl url) throws ServiceException;

    /** Registers an item under a name and a type in a folder, creating the folder when needed. */
    void register(String folderPath, String name, String type, Object item);

    /** The paths of the folders registered, in order. */
    List getFolderPaths();

    void addLogicalServer(LogicalServerInterface server);

    LogicalServerInterface getLogicalServer(String name);

    /** Records that the cube is served by the OLAP logical server of the given name. */
    void assignCube(String cubeName, String serverName);

    /** The OLAP logical server that serves the cube, or null when none was assigned. */
    LogicalServerInterface getServerForCube(String cubeName);

    /** Grants or refuses a permission on an item to a user ("PUBLIC" stands for every user). */
    void setPermission(Object item, String userName, String permission, boolean granted);

    /**
     * Whether the user holds the permission on the item: the user's own grant or refusal, else the one
     * set for PUBLIC, else granted (an item nobody restricted is open).
     */
    boolean isPermitted(Object item, String userName, String permission);
}
