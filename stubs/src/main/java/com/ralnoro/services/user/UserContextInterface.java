// Stand-in for the SAS Foundation Services' user context: the user on whose behalf the servers are used.
package com.ralnoro.services.user;

import java.rmi.RemoteException;

public interface UserContextInterface {

    /** The user's name, as the metadata server knows it. */
    String getName() throws RemoteException;
}
