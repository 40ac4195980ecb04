/*
 * Groups instructions into one and runs them in the order they were added; the ID and context set
 * on the block are passed down to each child.
 */
package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iquery.IQueryServicesException;

import java.util.ArrayList;
import java.util.List;

/**
 * Instructions run one after the other on one context (stored processes first, then the query).
 */
public class ExecutionBlock extends AbstractInstruction
{
    private final List _instructions = new ArrayList();

    public void addInstruction(ExecutionInstructionInterface instruction)
    {
        _instructions.add(instruction);
        // A child added after the block got its context receives it now; a child added before is
        // updated by setExecutionContext.
        if (getExecutionContext() != null)
            instruction.setExecutionContext(getExecutionContext());
    }

    public ExecutionInstructionInterface[] getInstructions()
    {
        return (ExecutionInstructionInterface[]) _instructions.toArray(new ExecutionInstructionInterface[_instructions.size()]);
    }

    public void setID(String id)
    {
        super.setID(id);
        // Every child gets the block's ID, overwriting its own.
        for (int i = 0; i < _instructions.size(); i++)
            ((ExecutionInstructionInterface) _instructions.get(i)).setID(id);
    }

    public void setExecutionContext(ExecutionContext context)
    {
        super.setExecutionContext(context);
        for (int i = 0; i < _instructions.size(); i++)
            ((ExecutionInstructionInterface) _instructions.get(i)).setExecutionContext(context);
    }

    public void execute() throws IQueryServicesException
    {
        // The first child that throws stops the run, and later children are not executed.
        for (int i = 0; i < _instructions.size(); i++)
            ((ExecutionInstructionInterface) _instructions.get(i)).execute();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _instructions.size(); i++)
        {
            // One line per child, from each child's toString, which gives the code it runs.
            if (i > 0)
                sb.append('\n');
            sb.append(_instructions.get(i));
        }
        return sb.toString();
    }
}
