package com.ralnoro.iquery.strategies.sas.oma.relational.composite;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.strategies.sas.oma.relational.DataSelectionProcessorAbstract;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A part of the SQL of a query (a column, an expression, a subquery): it knows the query, the names of
 * its tables, the processor that prepared the query and the factory of the other parts.
 */
public abstract class SQLComponentAbstract
{
    /** An expression written where it is declared (select list, with its alias). */
    public static final int EXP_GEN_DECLARATION = 0;
    /** An expression written where it is declared, without its alias. */
    public static final int EXP_GEN_DECLARATION_SHORT = 1;
    /** A reference to an expression declared elsewhere (its alias). */
    public static final int EXP_GEN_REFERENCE = 2;

    protected DataSelection _dataSelection;
    protected JoinGenerator m_joinGenerator = new JoinGenerator();
    private SQLFactory _factory = new SQLFactory();
    private DataSelectionProcessorAbstract _processor;

    public abstract void prepareSQL() throws GenerationException;

    public abstract String writeSQL();

    public void setDataSelection(DataSelection selection)
    {
        _dataSelection = selection;
    }

    public void setJoinGenerator(JoinGenerator generator)
    {
        m_joinGenerator = generator;
    }

    public SQLFactory getSQLFactory()
    {
        return _factory;
    }

    public void setSQLFactory(SQLFactory factory)
    {
        _factory = factory;
    }

    public DataSelectionProcessorAbstract getDataSelectionProcessor()
    {
        return _processor;
    }

    public void setDataSelectionProcessor(DataSelectionProcessorAbstract processor)
    {
        _processor = processor;
    }

    /** The SQL of the expression; components that write expressions override generateExpressionSQL. */
    protected String _generateExpressionSQL(ExpressionInterface expression, int declareOrReference, Map exprValues)
        throws GenerationException
    {
        return generateExpressionSQL(expression, declareOrReference, exprValues);
    }

    public String generateExpressionSQL(ExpressionInterface expression, int declareOrReference, Map exprValues)
        throws GenerationException
    {
        throw new GenerationException(IQDataServicesResourceBundle.getMessageFormatter(
            "SQLComponentAbstract._generateExpressionSQL.UnknownExpression.fmt.txt",
            new Object[] { expression == null ? "null" : expression.getClass().getName() }));
    }

    /** The correlation names (t1, t2, ...) of the tables of a query, given in the order they are asked for. */
    public static class JoinGenerator
    {
        private final Map _names = new LinkedHashMap();

        /** The tables named so far (in order) and their correlation names. */
        public synchronized Map getTables()
        {
            return new LinkedHashMap(_names);
        }

        public synchronized String getCorrelatedTableName(DataSourceTable table)
        {
            String name = (String) _names.get(table);
            if (name == null)
            {
                name = "t" + (_names.size() + 1);
                _names.put(table, name);
            }
            return name;
        }
    }

    /** Makes the SQL parts of subqueries. */
    public static class SQLFactory
    {
        /** The parenthesized SQL of a subquery, as a column. */
        public SQLComponentAbstract createSubSelectSASColumn(final DataSelection subquery)
        {
            return new SQLComponentAbstract()
            {
                private String _sql;

                public void prepareSQL() throws GenerationException
                {
                    _sql = "(" + new com.ralnoro.iquery.strategies.sas.oma.relational.subqueries.RelationalDataSelectionProcessor(subquery)
                            .generateSelect() + ")";
                }

                public String writeSQL()
                {
                    return _sql;
                }
            };
        }
    }
}
