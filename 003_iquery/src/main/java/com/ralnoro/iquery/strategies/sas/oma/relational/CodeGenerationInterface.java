package com.ralnoro.iquery.strategies.sas.oma.relational;

import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataSelection;

/**
 * A generator of the code (SQL, MDX) that retrieves a query's data.
 */
public interface CodeGenerationInterface
{
    ExecutionInstructionInterface generateInstructions(DataSelection dataSelection, String uniqueID) throws GenerationException;
}
