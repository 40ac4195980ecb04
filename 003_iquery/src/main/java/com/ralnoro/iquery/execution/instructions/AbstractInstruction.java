/*
 * Base of the instructions: stores the ID and execution context handed in by the interface setters
 * and leaves execute to subclasses.
 */
package com.ralnoro.iquery.execution.instructions;

/**
 * The ID and context every instruction keeps.
 */
abstract class AbstractInstruction implements ExecutionInstructionInterface
{
    private String _id;
    private ExecutionContext _context;

    public void setID(String id)
    {
        _id = id;
    }

    public ExecutionContext getExecutionContext()
    {
        return _context;
    }

    public void setExecutionContext(ExecutionContext context)
    {
        _context = context;
    }
}
