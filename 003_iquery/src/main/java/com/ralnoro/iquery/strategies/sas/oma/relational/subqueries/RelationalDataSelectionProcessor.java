package com.ralnoro.iquery.strategies.sas.oma.relational.subqueries;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.dataretrieval.StoredProcessHandler;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution.instructions.ExecutionBlock;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution.instructions.ExecutionOptions;
import com.ralnoro.iquery.execution.instructions.SASSubmitInstruction;
import com.ralnoro.iquery.execution.instructions.StoredProcessInstruction;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceRelationalQuery;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.Join;
import com.ralnoro.iquery.metadata.business.JoinType;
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
import java.util.HashMap;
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

    private TempLibnameGeneration _tempLibnames;

    public RelationalDataSelectionProcessor(DataSelection selection)
    {
        super(selection);
    }

    /** Gives the query's items their SAS names and chooses the library of its temporary tables. */
    public void populate() throws GenerationException
    {
        // The temporary library is chosen before any item is named.
        _tempLibnames = new TempLibnameGeneration(this);
        _tempLibnames.populateTempLibnames(getActualDataSelection());
        try
        {
            for (Iterator it = getActualDataSelection().getEffectiveResultItems().iterator(); it.hasNext();)
            {
                DataItem item = (DataItem) it.next();
                // Names registered here come back unchanged when generateSelect asks for the same
                // id.
                generateIdentifier(item.getResultSetID() != null ? item.getResultSetID() : item.getLabel());
            }
        }
        catch (Exception e)
        {
            throw new GenerationException(e, e.getLocalizedMessage());
        }
    }

    /** Clones the query (through its XML form) and prepares the clone the same way as this one. */
    public DataSelection populateClonedDataSelection(DataSelection original) throws GenerationException
    {
        DataSelection clone = CloneDataSelectionFactory.createCloneDataSelection(original);
        // The clone gets its own processor, so its names do not collide with or reuse this query's
        // names.
        new RelationalDataSelectionProcessor(clone).populate();
        return clone;
    }

    /** The library of the query's temporary tables: WORK, or the SPD Server temporary library. */
    public String getTempLibname() throws GenerationException
    {
        // Before populate has run, the library is WORK.
        return _tempLibnames == null ? TEMP_LIBNAME : _tempLibnames.getTempLibname();
    }

    /**
     * The SELECT of the query: its output items written by the SQL expression generator (columns as
     * correlation.column), FROM the libraries' tables the items use, WHERE the query's filters, GROUP BY
     * the detail items when some item is aggregated, HAVING the filters on aggregated items, and ORDER BY
     * the query's sorts.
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
        Map aliases = new HashMap();
        boolean aggregated = false;
        try
        {
            if (selection.getQueryProperty(BusinessQueryProperty.RETURN_DISTINCT_VALUES))
                select.append("distinct ");
            List items = selection.getEffectiveResultItems();
            int n = 0;
            for (int i = 0; i < items.size(); i++)
            {
                DataItem item = (DataItem) items.get(i);
                Role role = roleOf(selection, item);
                // An item with no role in this query or its parents is kept in the SELECT.
                if (role != null && !Role.isOutputResultRole(selection, role) && !isNeededForPostProcess(selection, item, role))
                    continue;
                String sql = generator.generateExpressionSQL(item, SQLComponentAbstract.EXP_GEN_DECLARATION_SHORT, null).trim();
                // An aggregated item marks the query as grouped; every other item's expression
                // becomes a GROUP BY column.
                if (generator.returnAnalysisFunction(item) != null)
                    aggregated = true;
                else
                    groupBy.add(sql);
                // n counts written columns, not list positions, since skipped items write nothing.
                if (n++ > 0)
                    select.append(", ");
                String id = item.getResultSetID() != null ? item.getResultSetID() : item.getLabel();
                String alias = generateIdentifier(id);
                aliases.put(item, alias);
                select.append(sql).append(" as ").append(alias);
            }
            StringBuilder where = new StringBuilder();
            StringBuilder having = new StringBuilder();
            List filters = selection.getEffectiveFilters();
            for (int i = 0; filters != null && i < filters.size(); i++)
            {
                FilterItem filter = (FilterItem) filters.get(i);
                ExpressionInterface condition = filter.getExpression();
                // A filter with no condition adds nothing to WHERE or HAVING.
                if (condition == null)
                    continue;
                // a condition on aggregated values applies to the groups
                StringBuilder clause = isOnAggregates(generator, filter) ? having : where;
                clause.append(clause.length() == 0 ? "" : " and ");
                clause.append("(").append(generator.generateExpressionSQL(condition,
                    SQLComponentAbstract.EXP_GEN_DECLARATION_SHORT, null).trim()).append(")");
            }
            // FROM is built after the columns and conditions because it reads the tables from the
            // join generator they were written with.
            select.append(" from ").append(fromClause(selection, generator, joins));
            if (where.length() > 0)
                select.append(" where ").append(where);
            // GROUP BY is written only when some item is aggregated and some is not.
            if (aggregated && !groupBy.isEmpty())
            {
                select.append(" group by ");
                for (int i = 0; i < groupBy.size(); i++)
                    select.append(i > 0 ? ", " : "").append(groupBy.get(i));
            }
            if (having.length() > 0)
                select.append(" having ").append(having);
            StringBuilder orderBy = new StringBuilder();
            List sorts = selection.getEffectiveSortOrderPrecedence();
            for (int i = 0; sorts != null && i < sorts.size(); i++)
            {
                DataItem item = (DataItem) sorts.get(i);
                String alias = (String) aliases.get(item);
                DataItemActionType direction = item.getSortDirection();
                // Sorts on items not in the SELECT, or with no direction, are left out.
                if (alias == null || direction == null || direction == DataItemActionType.SORT_NONE)
                    continue;
                orderBy.append(orderBy.length() == 0 ? " order by " : ", ").append(alias);
                // Hierarchical descending sorts also come out as desc.
                if (direction == DataItemActionType.SORT_DESCENDING || direction == DataItemActionType.SORT_HIERARCHICAL_DESCENDING)
                    orderBy.append(" desc");
            }
            select.append(orderBy);
        }
        catch (GenerationException e)
        {
            // Generation errors pass through as they are; other exceptions are wrapped below.
            throw e;
        }
        catch (Exception e)
        {
            throw new GenerationException(e, e.getLocalizedMessage());
        }
        return select.toString();
    }

    /** The role of a result item in the query, or in the query it looks through. */
    private static Role roleOf(DataSelection selection, DataItem item) throws Exception
    {
        // Looks in the parent queries when this query gives the item no role.
        for (DataSelection ds = selection; ds != null; ds = ds.getParentDataSelection())
        {
            Role role = ds.getResultItemRole(item);
            if (role != null)
                return role;
        }
        return null;
    }

    /** True when the filter's condition uses an item that the query aggregates. */
    private static boolean isOnAggregates(SQLExpressionAbstract generator, FilterItem filter)
    {
        List items = filter.getDataItems(65535);
        for (int i = 0; items != null && i < items.size(); i++)
        {
            if (generator.returnAnalysisFunction((DataItem) items.get(i)) != null)
                return true;
        }
        return false;
    }

    /**
     * The FROM clause: the tables the query uses (named by the join generator), joined by the model's
     * joins between them (the join that brings a table in comes with it); tables no join links are listed
     * apart. The condition of a join may name more tables, which are then added.
     */
    private static String fromClause(DataSelection selection, SQLExpressionAbstract generator,
                                     SQLComponentAbstract.JoinGenerator joins) throws Exception
    {
        // A query that uses no table cannot be written.
        if (joins.getTables().isEmpty())
            throw new GenerationException(IQDataServicesResourceBundle.getMessageFormatter("RelationalDataSelectionProcessor.NoTable.fmt.txt", new Object[] { selection.getLabel() }));
        List modelJoins = selection.getBusinessModel().getObjects(true, Join.class);
        List placed = new ArrayList();
        StringBuilder from = new StringBuilder();
        boolean progress = true;
        boolean apart = false;
        // Each pass places one table and then rescans, because the tables are read from the join
        // generator again at each pass and a join condition may have added more.
        while (progress)
        {
            progress = false;
            Map tables = joins.getTables();
            for (Iterator it = tables.keySet().iterator(); it.hasNext();)
            {
                DataSourceTable table = (DataSourceTable) it.next();
                if (placed.contains(table))
                    continue;
                // The first table needs no join.
                Join join = placed.isEmpty() ? null : joinTo(modelJoins, placed, table);
                // a table that joins others, but none placed yet, waits (unless nothing else can be placed)
                if (join == null && !placed.isEmpty() && !apart && !isAlone(modelJoins, table, tables.keySet()))
                    continue;
                if (join == null)
                {
                    from.append(placed.isEmpty() ? "" : ", ").append(source(table)).append(" as ").append(tables.get(table));
                }
                else
                {
                    String condition = generator.generateExpressionSQL(join.getJoinCondition(),
                        SQLComponentAbstract.EXP_GEN_DECLARATION_SHORT, null).trim();
                    // When the new table is the join's left side it is written on the right, so
                    // LEFT and RIGHT swap: "A left join B" with B placed first gives "B right join
                    // A".
                    boolean left = placed.contains(join.getLeftDataSource());
                    // A join with no type is an inner join.
                    JoinType type = join.getType() == null ? JoinType.INNER : join.getType();
                    if (!left && type == JoinType.LEFT)
                        type = JoinType.RIGHT;
                    else if (!left && type == JoinType.RIGHT)
                        type = JoinType.LEFT;
                    // Any type other than inner, left or right is written as full.
                    from.append(type == JoinType.INNER ? " inner" : type == JoinType.LEFT ? " left" : type == JoinType.RIGHT ? " right" : " full")
                        .append(" join ").append(source(table)).append(" as ").append(tables.get(table)).append(" on ").append(condition);
                }
                placed.add(table);
                progress = true;
                // The scan stops right after a table is placed, so the iterator is not used again
                // after the join generator may have changed.
                break;
            }
            // When a pass places nothing while tables remain, the next pass lists one waiting
            // table after a comma; after that, joins are tried again.
            apart = !progress && placed.size() < joins.getTables().size();
            progress |= apart;
        }
        return from.toString();
    }

    /** The join between the table and one of the placed tables, or null. */
    private static Join joinTo(List modelJoins, List placed, DataSourceTable table)
    {
        for (int i = 0; i < modelJoins.size(); i++)
        {
            Join join = (Join) modelJoins.get(i);
            // Tables are matched by identity, not equals.
            if ((join.getLeftDataSource() == table && placed.contains(join.getRightDataSource()))
                || (join.getRightDataSource() == table && placed.contains(join.getLeftDataSource())))
                return join;
        }
        return null;
    }

    /** True when no join links the table to another table of the query (it is listed apart). */
    private static boolean isAlone(List modelJoins, DataSourceTable table, java.util.Set tables)
    {
        for (int i = 0; i < modelJoins.size(); i++)
        {
            Join join = (Join) modelJoins.get(i);
            if ((join.getLeftDataSource() == table && tables.contains(join.getRightDataSource()))
                || (join.getRightDataSource() == table && tables.contains(join.getLeftDataSource())))
                return false;
        }
        return true;
    }

    /** A table as the FROM clause names it: LIBREF.TABLE, or the SELECT of a query used as a table. */
    private static String source(DataSourceTable table) throws Exception
    {
        if (table instanceof DataSourceRelationalQuery)
            return "(" + new RelationalDataSelectionProcessor(((DataSourceRelationalQuery) table).getDataSelection()).generateSelect() + ")";
        return tableName(table);
    }

    /** LIBREF.TABLE of a table of the query (the table alone when its library has no libref). */
    private static String tableName(DataSourceTable table) throws Exception
    {
        String name = table.getTable().getLabel();
        AccessPathToRelationalData path = table.getAccessPath();
        Object schema = path == null ? null : path.getRelationalSchema();
        // A table whose library has no libref is named alone.
        if (schema instanceof SASLibrary && ((SASLibrary) schema).getLibref() != null)
            return ((SASLibrary) schema).getLibref() + "." + name;
        return name;
    }

    /** The SQL expression writer (SQLExpressionAbstract), as it writes the expressions of a plain SELECT. */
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

    /**
     * The relational strategy: the model's stored processes, then PROC SQL on the workspace server writing
     * the query's temporary table.
     */
    public static class Strategy extends AbstractStrategy
    {
        public ExecutionInstructionInterface createInstructions(DataSelection model, EntityInterface entity)
            throws GenerationException
        {
            RelationalDataSelectionProcessor processor = new RelationalDataSelectionProcessor(model);
            processor.populate();
            int outobs = outputObservations(model);
            // outobs is written only for a positive row limit, so 0 returns every row.
            String code = "proc sql" + (outobs > 0 ? " outobs=" + outobs : "") + "; create table " + TEMP_LIBNAME + "."
                          + RESULT_TABLE_PATTERN + " as "
                          + processor.generateSelect() + "; quit;";
            SASSubmitInstruction instruction = new SASSubmitInstruction(code, RESULT_TABLE_PATTERN, new ExecutionOptions());
            instruction.setOutputTableName(TEMP_LIBNAME + "." + RESULT_TABLE_PATTERN);
            // the stored processes of the model run first (they may prepare the tables)
            StoredProcessHandler storedProcesses = new StoredProcessHandler(model);
            // With no stored process the SQL step runs alone.
            if (!storedProcesses.hasStoredProcess())
                return instruction;
            ExecutionBlock block = new ExecutionBlock();
            block.addInstruction(new StoredProcessInstruction(storedProcesses));
            block.addInstruction(instruction);
            return block;
        }

        /** The rows the query may return at most (its own governing rule first, then its models'), 0 for all. */
        private static int outputObservations(DataSelection model)
        {
            // The first rule with a positive row count wins.
            List rules = model.getObjects(true, Governing.class);
            for (int i = 0; i < rules.size(); i++)
            {
                int rows = ((Governing) rules.get(i)).getOutputObservations();
                if (rows > 0)
                    return rows;
            }
            return 0;
        }

        public String getResultSetStructure(BusinessQuery query, RetrievalPolicy policy)
        {
            return "Tabular";
        }
    }
}
