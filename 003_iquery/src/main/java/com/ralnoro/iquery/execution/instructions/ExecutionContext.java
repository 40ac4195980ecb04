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
    private String _temporaryTableName;
    private ResultSetInterface _result;
    private ConnectionInterface _connection;
    private String _sasLog;
    private final StringBuffer _storedProcessLog = new StringBuffer();

    public ExecutionContext(RetrievalPolicy policy)
    {
    }

    public String getTemporaryTableName()
    {
        return _temporaryTableName;
    }

    public void setTemporaryTableName(String name)
    {
        _temporaryTableName = name;
    }

    public ResultSetInterface getResult()
    {
        return _result;
    }

    public void setResult(ResultSetInterface result)
    {
        _result = result;
        if (result != null && _storedProcessLog.length() > 0)
            result.setStoredProcessLog(_storedProcessLog.toString());
    }

    /** The connection the instructions run on (stored processes remember on it that they ran), or null. */
    public ConnectionInterface getConnection()
    {
        return _connection;
    }

    public void setConnection(ConnectionInterface connection)
    {
        _connection = connection;
    }

    /** The SAS log of the code the instructions submitted last, or null. */
    public String getSASLog()
    {
        return _sasLog;
    }

    public void setSASLog(String log)
    {
        _sasLog = log;
    }

    public void appendStoredProcessLog(String log)
    {
        if (log == null || log.length() == 0)
            return;
        if (_storedProcessLog.length() > 0)
            _storedProcessLog.append('\n');
        _storedProcessLog.append(log);
        if (_result != null)
            _result.setStoredProcessLog(_storedProcessLog.toString());
    }
}
