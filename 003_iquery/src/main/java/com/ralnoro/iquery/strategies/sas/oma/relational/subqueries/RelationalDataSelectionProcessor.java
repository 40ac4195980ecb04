package com.ralnoro.iquery.strategies.sas.oma.relational.subqueries;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution.instructions.ExecutionOptions;
import com.ralnoro.iquery.execution.instructions.SASSubmitInstruction;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.strategies.sas.oma.AbstractStrategy;
import com.ralnoro.iquery.strategies.sas.oma.relational.DataSelectionProcessorAbstract;

import java.util.Iterator;
import java.util.List;

/**
 * Prepares a relational query: its result items become SAS columns of a PROC SQL query that writes the
 * query's temporary table in the WORK library.
 */
public class RelationalDataSelectionProcessor extends DataSelectionProcessorAbstract
{
    public static final String TEMP_LIBNAME = "WORK";
    public static final String RESULT_TABLE_PATTERN = "IQRESULTTABLE";

    private boolean m_populated;

    public RelationalDataSelectionProcessor(DataSelection selection)
    {
        super(selection);
    }

    /** Gives the query's items their SAS names. */
    public void populate() throws GenerationException
    {
        try
        {
            for (Iterator it = getActualDataSelection().getResultItems().iterator(); it.hasNext();)
            {
                DataItem item = (DataItem) it.next();
                generateIdentifier(item.getResultSetID() != null ? item.getResultSetID() : item.getLabel());
            }
        }
        catch (Exception e)
        {
            throw new GenerationException(e, e.getLocalizedMessage());
        }
        m_populated = true;
    }

    /** Prepares a query cloned from this one the same way. */
    public void populateClonedDataSelection(DataSelection clone) throws GenerationException
    {
        new RelationalDataSelectionProcessor(clone).populate();
    }

    public boolean isPopulated()
    {
        return m_populated;
    }

    public String getTempLibname()
    {
        return TEMP_LIBNAME;
    }

    /** The SELECT of the query's result items (their expressions as the items' labels describe them). */
    public String generateSelect() throws GenerationException
    {
        StringBuilder sb = new StringBuilder("select ");
        try
        {
            List items = getActualDataSelection().getResultItems();
            for (int i = 0; i < items.size(); i++)
            {
                DataItem item = (DataItem) items.get(i);
                if (i > 0)
                    sb.append(", ");
                sb.append(item.getExpression()).append(" as ").append(generateIdentifier(item.getLabel()));
            }
        }
        catch (Exception e)
        {
            throw new GenerationException(e, e.getLocalizedMessage());
        }
        return sb.toString();
    }

    /** The relational strategy: PROC SQL on the workspace server writing the query's temporary table. */
    public static class Strategy extends AbstractStrategy
    {
        public ExecutionInstructionInterface createInstructions(DataSelection model, EntityInterface entity)
            throws GenerationException
        {
            RelationalDataSelectionProcessor processor = new RelationalDataSelectionProcessor(model);
            processor.populate();
            String code = "proc sql; create table " + TEMP_LIBNAME + "." + RESULT_TABLE_PATTERN + " as "
                          + processor.generateSelect() + "; quit;";
            SASSubmitInstruction instruction = new SASSubmitInstruction(code, RESULT_TABLE_PATTERN, new ExecutionOptions());
            instruction.setOutputTableName(TEMP_LIBNAME + "." + RESULT_TABLE_PATTERN);
            return instruction;
        }

        public String getResultSetStructure(BusinessQuery query, RetrievalPolicy policy)
        {
            return "Tabular";
        }
    }
}
