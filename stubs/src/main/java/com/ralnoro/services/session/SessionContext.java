// Stand-in for the SAS Foundation Services' session context implementation: a user's session, with the
// lock that serializes the work done on the session's server connections.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.concurrent.locks.ReentrantLock;

public class SessionContext implements SessionContextInterface {

    private final UserContextInterface m_userContext;
    private final ReentrantLock m_lock = new ReentrantLock();
    private volatile boolean m_destroyed;

    public SessionContext(String userName) {
        this(new UserContext(userName));
    }

    public SessionContext(UserContextInterface userContext) {
        m_userContext = userContext;
    }

    public UserContextInterface getUserContext() throws RemoteException {
        checkAlive();
        return m_userContext;
    }

    public Object lock(String owner) throws RemoteException {
        checkAlive();
        m_lock.lock();
        return new Lock(owner);
    }

    public void unlock(Object lock) throws RemoteException {
        if (!(lock instanceof Lock) || ((Lock) lock).m_session != this)
            throw new RemoteException("Not a lock of this session: " + lock);
        // A lock handed back from a thread that does not hold it is ignored without error.
        if (m_lock.isHeldByCurrentThread())
            m_lock.unlock();
    }

    /**
     * Destroying does not release a held lock; only later calls to getUserContext and lock fail.
     */
    public void destroy() {
        m_destroyed = true;
    }

    private void checkAlive() throws RemoteException {
        if (m_destroyed)
            throw new RemoteException("The session has been destroyed.");
    }

    public String toString() {
        return "SessionContext[" + m_userContext + (m_destroyed ? ", destroyed" : "") + "]";
    }

    private final class Lock {
        private final String m_owner;
        private final SessionContext m_session = SessionContext.this;

        Lock(String owner) {
            m_owner = owner;
        }

        public String toString() {
            return "SessionLock[" + m_owner + "]";
        }
    }
}
