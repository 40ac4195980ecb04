// Stand-in for one run of a stored process on the stored process server stand-in: runs the code at once
// and keeps its status, condition code, errors and log.
package com.ralnoro.services.storedprocess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Execution2 implements Execution2Interface {

    private int m_status = STATUS_RUNNING;
    private int m_conditionCode;
    private final List m_exceptions = new ArrayList();
    private final StringBuffer m_log = new StringBuffer();

    /** Runs the code with the parameters. */
    public Execution2(String name, StoredProcessCode code, Map parameters) {
        // The whole run happens in this constructor, so STATUS_RUNNING is never seen afterwards
        // and STATUS_CANCELED is never set.
        m_log.append("NOTE: Stored process ").append(name).append(" started.\n");
        if (!parameters.isEmpty())
            m_log.append("NOTE: Parameters: ").append(parameters).append('\n');
        if (code == null) {
            m_status = STATUS_FAILED;
            m_conditionCode = 8;
            m_exceptions.add(new ExecutionException("The stored process " + name + " has no code."));
            m_log.append("ERROR: The stored process has no code.\n");
            return;
        }
        try {
            code.run(parameters, m_log);
            m_status = STATUS_COMPLETED;
            // A log with a WARNING: line and no ERROR: line gives 4.
            m_conditionCode = m_log.indexOf("ERROR:") >= 0 ? 8 : m_log.indexOf("WARNING:") >= 0 ? 4 : 0;
        } catch (Exception e) {
            m_status = STATUS_COMPLETED_WITH_ERRORS;
            m_conditionCode = 8;
            m_exceptions.add(new ExecutionException(e.getMessage() == null ? e.toString() : e.getMessage(), e));
            m_log.append("ERROR: ").append(e).append('\n');
        }
        m_log.append("NOTE: Stored process ").append(name).append(" ended.\n");
    }

    public int getStatus() {
        return m_status;
    }

    public int getSASConditionCode() {
        return m_conditionCode;
    }

    public ExecutionException[] getExceptions() {
        return (ExecutionException[]) m_exceptions.toArray(new ExecutionException[m_exceptions.size()]);
    }

    public String[] getLog() {
        String log = m_log.toString();
        return log.length() == 0 ? new String[0] : log.split("\n");
    }
}
