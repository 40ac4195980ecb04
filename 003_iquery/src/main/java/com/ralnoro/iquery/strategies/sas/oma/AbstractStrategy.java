package com.ralnoro.iquery.strategies.sas.oma;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.dataretrieval.StrategyInterface;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataSelection;

/**
 * The base of the strategies that generate code for the SAS servers; it numbers the code it generates.
 */
public abstract class AbstractStrategy implements StrategyInterface
{
    private static long s_counter;

    public abstract ExecutionInstructionInterface createInstructions(DataSelection model, EntityInterface entity)
        throws GenerationException;

    /** An ID unique in this process, for the names the generated code uses. */
    protected String _generateUniqueID()
    {
        synchronized (AbstractStrategy.class)
        {
            return "IQ" + Long.toString(++s_counter, 36).toUpperCase();
        }
    }
}
