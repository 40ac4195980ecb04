package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iquery.dataretrieval.StoredProcessHandler;
import com.ralnoro.iquery.execution2.ExecutionException;

/**
 * Runs the stored processes a query's information map asks for, on the context's connection, and keeps
 * their log.
 */
public class StoredProcessInstruction extends AbstractInstruction
{
    private final StoredProcessHandler _handler;

    public StoredProcessInstruction(StoredProcessHandler handler)
    {
        _handler = handler;
    }

    public void execute() throws ExecutionException
    {
        ExecutionContext context = getExecutionContext();
        _handler.executeStoredProcesses(context == null ? null : context.getConnection());
        if (context != null)
            context.appendStoredProcessLog(_handler.getLastLog());
    }

    public String toString()
    {
        return _handler.toString();
    }
}
