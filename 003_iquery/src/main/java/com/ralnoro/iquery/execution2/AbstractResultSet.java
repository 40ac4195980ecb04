package com.ralnoro.iquery.execution2;

/**
 * The shared part of the query results: the result object, the logs, and a close that
 * releases the result once; after it the result is gone.
 */
abstract class AbstractResultSet implements ResultSetInterface
{
    private final Object _result;
    private final String _log;
    private String _storedProcessLog;
    private boolean _closed;

    AbstractResultSet(Object result, String log)
    {
        _result = result;
        _log = log;
    }

    public Object getResultSet()
    {
        return _closed ? null : _result;
    }

    public String getSASLog()
    {
        return _log;
    }

    public String getStoredProcessLog()
    {
        return _storedProcessLog;
    }

    public void setStoredProcessLog(String log)
    {
        _storedProcessLog = log;
    }

    public void close()
    {
        if (_closed)
            return;
        _closed = true;
        release();
    }

    /** Releases the result and what it holds open; called by the first close. */
    abstract void release();
}
