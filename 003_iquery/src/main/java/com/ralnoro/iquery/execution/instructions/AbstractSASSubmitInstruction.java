package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.impl.IQSystemProperties;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Submits SAS code to the workspace server: the subclass gives the code (getLanguageInstruction), this
 * class writes it out when asked, waits the delay a client asked for, submits it and keeps the SAS log.
 */
public abstract class AbstractSASSubmitInstruction extends AbstractInstruction
{
    protected ExecutionOptions _executionOptions;
    private String _jdbcStatementString;
    private String _sasLog;

    protected AbstractSASSubmitInstruction()
    {
    }

    public ExecutionOptions getExecutionOptions()
    {
        if (_executionOptions == null)
            _executionOptions = new ExecutionOptions();
        return _executionOptions;
    }

    /** The statement that reads the result table, or null for the context's temporary table. */
    public String getJDBCStatementString()
    {
        return _jdbcStatementString;
    }

    public void setJDBCStatementString(String statement)
    {
        _jdbcStatementString = statement;
    }

    protected abstract String getLanguageInstruction();

    protected abstract void delay();

    /** Whether the output of the code is read back (the log is kept either way). */
    protected abstract boolean readSASOutput();

    protected abstract MessageFormatter getGeneralFailureMsg();

    protected abstract void writeOutStatment(String sasStatementString);

    protected abstract Statement createStatement(Connection sqlConnection) throws ExecutionException;

    public void execute() throws ExecutionException
    {
        String code = getLanguageInstruction();
        writeOutStatment(code);
        if (IQSystemProperties.getIntProperty("SAS.IQ.QueryDelaySeconds", 0) > 0)
            delay();
        Connection connection = SASOperations.createConnection(getExecutionContext(), getExecutionOptions());
        try
        {
            _sasLog = SASOperations.submit(connection, code);
        }
        catch (ExecutionException e)
        {
            ExecutionException failure = new ExecutionException(getGeneralFailureMsg(), e);
            failure.setSASLog(e.getSASLog());
            throw failure;
        }
        finally
        {
            try
            {
                connection.close();
            }
            catch (SQLException e)
            {
                // the code ran; the connection is dropped anyway
                Logger.debug("Error while closing the connection, just continue: " + e.getLocalizedMessage(), this, e);
            }
        }
        if (!readSASOutput())
            _sasLog = null;
        if (getExecutionContext() != null)
            getExecutionContext().setSASLog(_sasLog);
    }
}
