// Stand-in for the SAS Foundation Services' metadata folder: a folder of the metadata server that lists
// the items registered in it by type.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.util.List;

public interface FolderInterface {

    /** The item of the given name and type ("BriefInformationMap", "StoredProcess", ...), or null. */
    Object getItemByType(String name, String type) throws ServiceException;

    /** The items of the given type, in the order they were registered (an ArrayList). */
    List getItemsByType(String type) throws ServiceException;
}
