// Stand-in for the SAS stored process server: runs a stored process definition's code in this process
// with the parameter values given, and reports status, condition code, errors and log.
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.storedprocess.metadata.StoredProcessInterface;

import java.io.IOException;
import java.io.Writer;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoredProcess2 implements StoredProcess2Interface {

    private final StoredProcessInterface m_definition;
    private final LogicalServerInterface m_server;
    private final Map m_parameters = new LinkedHashMap();

    public StoredProcess2(StoredProcessInterface definition) throws RemoteException {
        // A server name not registered in the default metadata server leaves the server null, and
        // execute then throws.
        this(definition, definition.getServerName() == null ? null
                : MetadataServer.getInstance().getLogicalServer(definition.getServerName()));
    }

    public StoredProcess2(StoredProcessInterface definition, LogicalServerInterface server) {
        m_definition = definition;
        m_server = server;
    }

    public String getName() throws RemoteException {
        return m_definition.getName();
    }

    public LogicalServerInterface getServer() {
        return m_server;
    }

    public void setParameterValues(PromptValuesInterface values) throws ServiceException {
        m_parameters.clear();
        if (values == null)
            return;
        Map map;
        try {
            map = values.getPromptValues();
        } catch (Exception e) {
            throw new ServiceException("The parameter values cannot be read: " + e.getMessage(), e);
        }
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                m_parameters.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /**
     * This stub ignores wait and keepResults, and the run always ends before execute returns; of
     * the connection, only its closed flag is checked.
     */
    public Execution2Interface execute(boolean wait, Writer output, boolean keepResults,
            ConnectionInterface connection) throws ExecutionException, RemoteException {
        if (m_server == null)
            throw new ExecutionException("No stored process server is defined for " + getName());
        if (connection != null && connection.isClosed())
            throw new ExecutionException("The connection is closed: " + connection);
        Execution2 execution = new Execution2(getName(), m_definition.getCode(), new LinkedHashMap(m_parameters));
        // The output gets the whole log after the run, not streamed during it.
        if (output != null) {
            try {
                String[] log = execution.getLog();
                for (int i = 0; i < log.length; i++)
                    output.write(log[i] + "\n");
                output.flush();
            } catch (IOException e) {
                throw new ExecutionException("The output cannot be written: " + e.getMessage(), e);
            }
        }
        return execution;
    }

    public String toString() {
        return "StoredProcess2[" + m_definition + "]";
    }
}
