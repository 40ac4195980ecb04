// Stand-in for the SAS stored process service's runnable stored process: parameters set, then run on a
// stored process server.
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;

import java.io.Writer;
import java.rmi.RemoteException;

public interface StoredProcess2Interface {

    String getName() throws RemoteException;

    /** The logical server that runs the stored process, or null when none is defined. */
    LogicalServerInterface getServer() throws RemoteException;

    void setParameterValues(PromptValuesInterface values) throws RemoteException, ServiceException;

    /**
     * Runs the stored process.
     * @param wait wait for the end of the run
     * @param output where streamed output goes, or null
     * @param keepResults keep the results on the server
     * @param connection the connection whose session runs it, or null
     */
    Execution2Interface execute(boolean wait, Writer output, boolean keepResults, ConnectionInterface connection)
            throws ExecutionException, RemoteException;
}
