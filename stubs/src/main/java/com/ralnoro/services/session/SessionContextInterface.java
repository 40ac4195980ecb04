// Stand-in for the SAS Foundation Services' session context: one user's session with the servers.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface {

    UserContextInterface getUserContext() throws RemoteException;

    /**
     * Locks the session for the calling thread (other threads wait) and returns the lock to hand back to
     * {@link #unlock(Object)}.
     */
    Object lock(String owner) throws RemoteException;

    void unlock(Object lock) throws RemoteException;

    /** Ends the session. */
    void destroy() throws RemoteException;
}
