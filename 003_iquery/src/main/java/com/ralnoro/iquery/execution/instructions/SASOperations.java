/*
 * Wraps the JDBC steps of running SAS code on the workspace server in static calls that keep no
 * state between them. Their inputs chain: a connection feeds createStatement, the statement feeds
 * submit's companion createTable, and the resulting JDBC result set feeds createTabularResultSet,
 * whose close later releases it. Every SQLException caught is rethrown as an ExecutionException
 * that carries a localized text and the driver's message and keeps the original as its cause.
 */
package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.TabularResultSet;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.services.workspace.WorkspaceServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The JDBC side of submitting SAS code: connections to the workspace server, statements, the result
 * table, and the tabular result set over it.
 */
public final class SASOperations
{
    /**
     * Only static helpers, so no instances are made.
     */
    private SASOperations()
    {
    }

    private static ExecutionException failure(String key, Exception e)
    {
        // The resource text of the key comes first and the driver's localized message second.
        Object[] parts = { IQDataServicesResourceBundle.getStringResource(key), e.getLocalizedMessage() };
        return new ExecutionException(new ArrayMessageFormatter(2, parts), e);
    }

    /** A connection to the workspace server's libraries. */
    public static Connection createConnection(ExecutionContext context, ExecutionOptions options) throws ExecutionException
    {
        try
        {
            return WorkspaceServer.getInstance().getConnection();
        }
        catch (SQLException e)
        {
            throw failure("SASSubmitInstruction.submitLanguageInstructions.GenericError.txt", e);
        }
    }

    public static Statement createStatement(Connection connection, ExecutionOptions options) throws ExecutionException
    {
        try
        {
            // the result tables are read back and forth (row counts, paging)
            Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // A missing options object or a fetch size of zero or less leaves the driver's default
            // in place.
            if (options != null && options.getFetchSize() > 0)
                statement.setFetchSize(options.getFetchSize());
            return statement;
        }
        catch (SQLException e)
        {
            throw failure("SASSubmitInstruction.submitLanguageInstructions.GenericError.txt", e);
        }
    }

    /**
     * The context is not used; this overload just delegates.
     */
    public static Statement createStatement(ExecutionContext context, Connection connection, ExecutionOptions options)
        throws ExecutionException
    {
        return createStatement(connection, options);
    }

    /** Submits SAS code and returns the SAS log. */
    public static String submit(Connection connection, String sasCode) throws ExecutionException
    {
        try
        {
            return WorkspaceServer.getInstance().submit(connection, sasCode);
        }
        catch (SQLException e)
        {
            ExecutionException ee = failure("SASSubmitInstruction.submitLanguageInstructions.GenericError.txt", e);
            // The driver's message is also stored as the SAS log, so callers reading getSASLog of
            // the exception see what the server reported.
            ee.setSASLog(e.getMessage());
            throw ee;
        }
    }

    /**
     * Reads the table the SAS code wrote: the JDBC statement given, else the context's temporary table.
     */
    public static ResultSet createTable(ExecutionContext context, Statement statement, String jdbcStatement)
        throws ExecutionException
    {
        String sql = jdbcStatement;
        // A null or blank statement falls back to the context's temporary table; without a context
        // or table name it fails before any query runs.
        if (sql == null || sql.trim().length() == 0)
        {
            String table = context == null ? null : context.getTemporaryTableName();
            if (table == null)
                throw new ExecutionException(IQDataServicesResourceBundle.getStringResource("DataServices.NoResultSet.txt"));
            // An unqualified name gets the WORK library, so RESULTS becomes "select * from
            // WORK.RESULTS", while MYLIB.RESULTS is used as it is.
            sql = "select * from " + (table.indexOf('.') < 0 ? "WORK." + table : table);
        }
        try
        {
            return statement.executeQuery(sql);
        }
        catch (SQLException e)
        {
            throw failure("DataServices.SQLExceptionGettingData.Message.txt", e);
        }
    }

    /** The tabular result over the JDBC result set; closing it closes the statement and connection. */
    public static TabularResultSet createTabularResultSet(ResultSet resultSet, ExecutionContext context, boolean keepOpen)
        throws ExecutionException
    {
        try
        {
            Statement statement = resultSet.getStatement();
            // getStatement may give null, and then no connection is looked up either.
            Connection connection = statement == null ? null : statement.getConnection();
            String log = context == null ? null : context.getSASLog();
            // With keepOpen the connection is passed as null, so closing the tabular result closes
            // the result set and statement but leaves the connection to the caller.
            return new TabularResultSet(resultSet, statement, keepOpen ? null : connection, log);
        }
        catch (SQLException e)
        {
            throw failure("DataServices.SQLExceptionGettingData.Message.txt", e);
        }
    }
}
