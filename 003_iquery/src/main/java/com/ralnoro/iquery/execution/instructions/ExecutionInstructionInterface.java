package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iquery.IQueryServicesException;

/**
 * One step of running a query on the servers (run stored processes, submit SAS code, run MDX); its result
 * goes to the execution context. toString() gives the code it runs.
 */
public interface ExecutionInstructionInterface
{
    void setID(String id);

    ExecutionContext getExecutionContext();

    void setExecutionContext(ExecutionContext context);

    void execute() throws IQueryServicesException;
}
