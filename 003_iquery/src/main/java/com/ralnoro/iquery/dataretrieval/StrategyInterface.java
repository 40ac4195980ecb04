package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataSelection;

/**
 * A way of turning a query into the instructions that retrieve its data.
 */
public interface StrategyInterface
{
    /** The instructions that retrieve the data of the query. */
    ExecutionInstructionInterface createInstructions(DataSelection model, EntityInterface entity) throws GenerationException;

    /** The kind of result the strategy produces ("MultiDimensional" or "Tabular"). */
    String getResultSetStructure(BusinessQuery businessQuery, RetrievalPolicy retrievalPolicy) throws IntelligentQueryException;
}
