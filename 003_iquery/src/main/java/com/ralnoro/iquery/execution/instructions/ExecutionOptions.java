package com.ralnoro.iquery.execution.instructions;

/**
 * How SAS code is submitted: whether the values come back formatted, and how many rows are fetched at a
 * time.
 */
public class ExecutionOptions
{
    private boolean _formatted;

    public ExecutionOptions()
    {
        this(false);
    }

    public ExecutionOptions(boolean formatted)
    {
        _formatted = formatted;
    }

    public boolean isFormatted()
    {
        return _formatted;
    }

    /** Rows fetched at a time, 0 for the driver's default. */
    public int getFetchSize()
    {
        return 0;
    }
}
