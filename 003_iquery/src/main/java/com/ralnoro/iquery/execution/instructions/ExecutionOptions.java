package com.ralnoro.iquery.execution.instructions;

/**
 * How SAS code is submitted: whether the values come back formatted, and how many rows are fetched at a
 * time.
 */
public class ExecutionOptions
{
    private boolean m_formatted;
    private int m_fetchSize;

    public ExecutionOptions()
    {
        this(false);
    }

    public ExecutionOptions(boolean formatted)
    {
        m_formatted = formatted;
    }

    public boolean isFormatted()
    {
        return m_formatted;
    }

    public void setFormatted(boolean formatted)
    {
        m_formatted = formatted;
    }

    /** Rows fetched at a time, 0 for the driver's default. */
    public int getFetchSize()
    {
        return m_fetchSize;
    }

    public void setFetchSize(int fetchSize)
    {
        m_fetchSize = fetchSize;
    }
}
