// Stand-in for the SAS stored process metadata: a stored process as the metadata server describes it.
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.storedprocess.StoredProcessCode;

import java.rmi.RemoteException;
import java.util.Date;

public interface StoredProcessInterface {

    /** The key that identifies the stored process on the metadata server. */
    String getEntityKey() throws ServiceException, RemoteException;

    String getName() throws RemoteException;

    /** When the stored process was last changed. */
    Date getModifyDate() throws RemoteException;

    /** The name of the logical stored process server that runs it, or null when none is set. */
    String getServerName() throws RemoteException;

    /** The code the stored process runs. */
    StoredProcessCode getCode() throws RemoteException;
}
