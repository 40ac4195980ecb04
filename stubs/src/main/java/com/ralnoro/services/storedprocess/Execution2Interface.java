// Stand-in for the SAS stored process service's execution: the status, SAS condition code, errors and
// log of one run of a stored process.
package com.ralnoro.services.storedprocess;

import java.rmi.RemoteException;

public interface Execution2Interface {

    int STATUS_RUNNING = 1;
    int STATUS_FAILED = 2;
    int STATUS_COMPLETED = 3;
    int STATUS_COMPLETED_WITH_ERRORS = 4;
    int STATUS_CANCELED = 5;

    int getStatus() throws RemoteException;

    int getSASConditionCode() throws RemoteException;

    ExecutionException[] getExceptions() throws RemoteException;

    /** The log lines of the run. */
    String[] getLog() throws RemoteException;
}
