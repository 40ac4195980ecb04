package com.ralnoro.iquery.strategies.sas.oma.relational.subqueries;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution.instructions.ExecutionOptions;
import com.ralnoro.iquery.execution.instructions.SASSubmitInstruction;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.strategies.sas.oma.AbstractStrategy;
import com.ralnoro.iquery.strategies.sas.oma.CloneDataSelectionFactory;
import com.ralnoro.iquery.strategies.sas.oma.relational.DataSelectionProcessorAbstract;
import com.ralnoro.iquery.strategies.sas.oma.relational.composite.SQLComponentAbstract;
import com.ralnoro.iquery.strategies.sas.oma.relational.composite.SQLExpressionAbstract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

    /** Clones the query (through its XML form) and prepares the clone the same way as this one. */
    public DataSelection populateClonedDataSelection(DataSelection original) throws GenerationException
    {
        DataSelection clone = CloneDataSelectionFactory.createCloneDataSelection(original);
        new RelationalDataSelectionProcessor(clone).populate();
        return clone;
    }

    public boolean isPopulated()
    {
        return m_populated;
    }

    public String getTempLibname()
    {
        return TEMP_LIBNAME;
    }

    /**
     * The SELECT of the query: its output items written by the SQL expression generator (columns as
     * correlation.column), FROM the libraries' tables the items use, WHERE the query's filters, and GROUP BY
     * the detail items when some item is aggregated.
     */
    public String generateSelect() throws GenerationException
    {
        DataSelection selection = getActualDataSelection();
        SQLComponentAbstract.JoinGenerator joins = new SQLComponentAbstract.JoinGenerator();
        SelectExpression generator = new SelectExpression();
        generator.setDataSelection(selection);
        generator.setDataSelectionProcessor(this);
        generator.setJoinGenerator(joins);
        StringBuilder select = new StringBuilder("select ");
        List groupBy = new ArrayList();
        boolean aggregated = false;
        try
        {
            if (selection.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES))
                select.append("distinct ");
            List items = selection.getResultItems();
            int n = 0;
            for (int i = 0; i < items.size(); i++)
            {
                DataItem item = (DataItem) items.get(i);
                Role role = selection.getResultItemRole(item);
                if (role != null && !Role.isOutputResultRole(selection, role) && !isNeededForPostProcess(selection, item, role))
                    continue;
                String sql = generator.generateExpressionSQL(item, SQLComponentAbstract.EXP_GEN_DECLARATION_SHORT, null).trim();
                if (generator.returnAnalysisFunction(item) != null)
                    aggregated = true;
                else
                    groupBy.add(sql);
                if (n++ > 0)
                    select.append(", ");
                String id = item.getResultSetID() != null ? item.getResultSetID() : item.getLabel();
                select.append(sql).append(" as ").append(generateIdentifier(id));
            }
            StringBuilder where = new StringBuilder();
            List filters = selection.getEffectiveFilters();
            for (int i = 0; filters != null && i < filters.size(); i++)
            {
                ExpressionInterface condition = ((FilterItem) filters.get(i)).getExpression();
                if (condition == null)
                    continue;
                where.append(where.length() == 0 ? " where " : " and ");
                where.append("(").append(generator.generateExpressionSQL(condition,
                    SQLComponentAbstract.EXP_GEN_DECLARATION_SHORT, null).trim()).append(")");
            }
            select.append(" from ");
            Map tables = joins.getTables();
            if (tables.isEmpty())
                throw new GenerationException("The query " + selection.getLabel() + " uses no table.");
            int t = 0;
            for (Iterator it = tables.entrySet().iterator(); it.hasNext(); t++)
            {
                Map.Entry e = (Map.Entry) it.next();
                if (t > 0)
                    select.append(", ");
                select.append(tableName((DataSourceTable) e.getKey())).append(" as ").append(e.getValue());
            }
            select.append(where);
            if (aggregated && !groupBy.isEmpty())
            {
                select.append(" group by ");
                for (int i = 0; i < groupBy.size(); i++)
                    select.append(i > 0 ? ", " : "").append(groupBy.get(i));
            }
        }
        catch (GenerationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new GenerationException(e, e.getLocalizedMessage());
        }
        return select.toString();
    }

    /** LIBREF.TABLE of a table of the query (the table alone when its library has no libref). */
    private static String tableName(DataSourceTable table) throws Exception
    {
        String name = table.getTable().getLabel();
        AccessPathToRelationalData path = table.getAccessPath();
        Object schema = path == null ? null : path.getRelationalSchema();
        if (schema instanceof SASLibrary && ((SASLibrary) schema).getLibref() != null)
            return ((SASLibrary) schema).getLibref() + "." + name;
        return name;
    }

    /** The first commit's SQL expression writer, as it writes the expressions of a plain SELECT. */
    private static final class SelectExpression extends SQLExpressionAbstract
    {
        public void prepareSQL()
        {
            // the expressions are written one by one through generateExpressionSQL
        }

        public String writeSQL()
        {
            return "";
        }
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
