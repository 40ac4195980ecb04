package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.services.connection.ConnectionInterface;

/**
 * What the instructions of one query share: the retrieval policy, the temporary table the query writes,
 * the connection to the servers, the logs, and the result.
 */
public class ExecutionContext
{
    private String m_temporaryTableName;
    private ResultSetInterface m_result;
    private ConnectionInterface m_connection;
    private String m_sasLog;
    private final StringBuffer m_storedProcessLog = new StringBuffer();

    public ExecutionContext(RetrievalPolicy policy)
    {
    }

    public String getTemporaryTableName()
    {
        return m_temporaryTableName;
    }

    public void setTemporaryTableName(String name)
    {
        m_temporaryTableName = name;
    }

    public ResultSetInterface getResult()
    {
        return m_result;
    }

    public void setResult(ResultSetInterface result)
    {
        m_result = result;
        if (result != null && m_storedProcessLog.length() > 0)
            result.setStoredProcessLog(m_storedProcessLog.toString());
    }

    /** The connection the instructions run on (stored processes remember on it that they ran), or null. */
    public ConnectionInterface getConnection()
    {
        return m_connection;
    }

    public void setConnection(ConnectionInterface connection)
    {
        m_connection = connection;
    }

    /** The SAS log of the code the instructions submitted last, or null. */
    public String getSASLog()
    {
        return m_sasLog;
    }

    public void setSASLog(String log)
    {
        m_sasLog = log;
    }

    public void appendStoredProcessLog(String log)
    {
        if (log == null || log.length() == 0)
            return;
        if (m_storedProcessLog.length() > 0)
            m_storedProcessLog.append('\n');
        m_storedProcessLog.append(log);
        if (m_result != null)
            m_result.setStoredProcessLog(m_storedProcessLog.toString());
    }
}
