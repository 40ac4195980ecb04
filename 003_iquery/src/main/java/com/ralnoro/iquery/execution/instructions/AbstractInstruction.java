package com.ralnoro.iquery.execution.instructions;

/**
 * The ID and context every instruction keeps.
 */
abstract class AbstractInstruction implements ExecutionInstructionInterface
{
    private String m_id;
    private ExecutionContext m_context;

    public void setID(String id)
    {
        m_id = id;
    }

    public ExecutionContext getExecutionContext()
    {
        return m_context;
    }

    public void setExecutionContext(ExecutionContext context)
    {
        m_context = context;
    }
}
