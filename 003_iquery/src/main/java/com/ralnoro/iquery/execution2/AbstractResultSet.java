package com.ralnoro.iquery.execution2;

/**
 * The shared part of the query results: the result object, the logs, and a close that
 * releases the result once; after it the result is gone.
 */
abstract class AbstractResultSet implements ResultSetInterface
{
    private final Object m_result;
    private final String m_log;
    private String m_storedProcessLog;
    private boolean m_closed;

    AbstractResultSet(Object result, String log)
    {
        m_result = result;
        m_log = log;
    }

    public Object getResultSet()
    {
        return m_closed ? null : m_result;
    }

    public String getSASLog()
    {
        return m_log;
    }

    public String getStoredProcessLog()
    {
        return m_storedProcessLog;
    }

    public void setStoredProcessLog(String log)
    {
        m_storedProcessLog = log;
    }

    public void close()
    {
        if (m_closed)
            return;
        m_closed = true;
        release();
    }

    /** Releases the result and what it holds open; called by the first close. */
    abstract void release();
}
