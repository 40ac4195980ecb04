/*
 * Submits user-supplied SAS code through the base class, then reads a result table back over JDBC
 * and stores it as the execution context's result. getLanguageInstruction resolves the code. When
 * a replacement pattern is set, each match is replaced with the context's temporary table name,
 * and the JDBC query becomes a select of every column from that table, or from the output table
 * name after the same substitution. execute runs super.execute first, then buildResultSet, which
 * opens a connection and statement through SASOperations, runs the JDBC query and wraps the rows
 * as a tabular result. delay and writeOutStatment are driven by system properties.
 */
package com.ralnoro.iquery.execution.instructions;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.execution2.TabularResultSet;
import com.ralnoro.iquery.impl.IQSystemProperties;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.MessageFormatter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Instruction used to submit arbitrary sas code to the SAS server
 */
public class SASSubmitInstruction extends AbstractSASSubmitInstruction {

    //  if the result replacement pattern is non-null, then replace this occurrence in the user supplied code with the temp table name
    protected String _resultTableReplacementPattern = null;

    /**
     * Raw code as supplied; it is never modified by substitution.
     */
    protected String _sasStatement = null;
    /**
     * Null until getLanguageInstruction runs; toString falls back to substituting on the fly while
     * it is null.
     */
    protected String _resolvedSasStatement = null;
    /**
     * Optional; when set, the pattern inside it is also replaced, and the result names the table
     * the JDBC query reads.
     */
    private String _outputTableName;

    public SASSubmitInstruction(String sasStatement, String resultTableReplacementPattern, ExecutionOptions executionOptions) {
        super();
        this._sasStatement = sasStatement;
        this._executionOptions = executionOptions;
        this._resultTableReplacementPattern = resultTableReplacementPattern;
    }
    
    /**
     * A null pattern means getLanguageInstruction returns the code unchanged and leaves the JDBC
     * statement string as it was.
     */
    public SASSubmitInstruction(String sasStatement, ExecutionOptions executionOptions) {
        this(sasStatement, null, executionOptions);
    }

    protected Statement createStatement(Connection sqlConnection) throws ExecutionException {
        return SASOperations.createStatement(sqlConnection, getExecutionOptions());
    }

    public void execute() throws ExecutionException {
        // The base class run comes first, so the result table is only queried after the submission
        // step.
        super.execute();
        ResultSetInterface resultSet = buildResultSet();
        getExecutionContext().setResult(resultSet);
    }

    protected ResultSet buildJdbcResultSet(ExecutionContext executionContext, ExecutionOptions executionOptions, String jdbcStatement) throws ExecutionException {

        if (Logger.isDebugEnabled(this))
            Logger.debug("Executing an SASSubmitInstruction query" + ", formatting=" + executionOptions.isFormatted(), this);

        // Each call opens a fresh connection and statement; nothing here reuses or closes them.
        Connection sqlConnection = SASOperations.createConnection(executionContext, executionOptions);

        Statement statement = SASOperations.createStatement(executionContext, sqlConnection, executionOptions);
        ResultSet jdbcResultSet = SASOperations.createTable(executionContext, statement, jdbcStatement);
        return jdbcResultSet;
    }

    protected ResultSetInterface buildResultSet() throws ExecutionException {
        ExecutionContext executionContext = getExecutionContext();
        ExecutionOptions executionOptions = getExecutionOptions();
        String jdbcStatement = getJDBCStatementString();

        ResultSet jdbcResultSet = buildJdbcResultSet(executionContext, executionOptions, jdbcStatement);
        TabularResultSet tabularResult = SASOperations.createTabularResultSet(jdbcResultSet, executionContext, false);
        return tabularResult;
    }

    protected String getLanguageInstruction() {

        String sasStatementString = getSasStatement();
        if (_resultTableReplacementPattern != null) {
            String resultTableName = getExecutionContext().getTemporaryTableName();
            // replaceAll treats the pattern as a regular expression and the table name as a
            // replacement string, so '$' or '\' in either is interpreted. Example: pattern
            // "&RESULT" and temp name "T1" turn "data &RESULT; set a; run;" into "data T1; set a;
            // run;".
            sasStatementString = sasStatementString.replaceAll(_resultTableReplacementPattern, resultTableName);

            if (_outputTableName != null) {

                //  use the user-specified output table name, if present; otherwise the temp table name is used
                resultTableName = _outputTableName.replaceAll(_resultTableReplacementPattern, resultTableName);
            }
            // Only set when a pattern exists, so without one buildResultSet queries whatever
            // statement string was set elsewhere.
            setJDBCStatementString("select * from " + resultTableName);
        }

        // Recorded so that toString reports the substituted code rather than the raw text.
        setResolvedSasStatement(sasStatementString);
        if (Logger.isDebugEnabled(this))
            Logger.debug(sasStatementString, this);

        return sasStatementString;
    }

    /**
     * delays the running of this instruction
     * by n seconds.  n taken from properties.
     */
    protected void delay() {
        // note: this method not synchronized; that is OK.
        int clientRequestedQueryDelayInSeconds = getClientRequestedQueryDelayInSeconds();

        if (Logger.isDebugEnabled(this))
            Logger.debug("Start of client requested query delay of " + Integer.toString(clientRequestedQueryDelayInSeconds) + " seconds.", this);

        try {
            // Seconds are converted to milliseconds with int arithmetic; the default of 0 means no
            // wait, and an interrupt simply ends the wait early.
            Thread.sleep(1000 * clientRequestedQueryDelayInSeconds);
        } catch (InterruptedException e) {
        }

        if (Logger.isDebugEnabled(this))
            Logger.debug("End of client requested query delay.", this);
    }

    protected boolean readSASOutput() {
        // Always true for this instruction.
        return true;
    }

    public String getSasStatement() {
        return _sasStatement;
    }

    public void setSasStatement(String sasStatement) {
        this._sasStatement = sasStatement;
    }

    public String getResolvedSasStatement() {
        return _resolvedSasStatement;
    }

    public void setResolvedSasStatement(String sasStatement) {
        this._resolvedSasStatement = sasStatement;
    }

    public String toString() {
        String sasStatement = getResolvedSasStatement();
        // Before resolution, the same substitution is done locally but only if a context and a
        // temporary table name exist; the resolved field is not updated here.
        if (sasStatement == null) {
            sasStatement = getSasStatement();
            ExecutionContext executionContext = getExecutionContext();
            if (executionContext != null && _resultTableReplacementPattern != null) {
                String resultTableName = executionContext.getTemporaryTableName();
                if (resultTableName != null) {
                    sasStatement = sasStatement.replaceAll(_resultTableReplacementPattern, resultTableName);
                }
            }
        }
        return sasStatement;
    }

    public void setOutputTableName(String tableName) {
        _outputTableName = tableName;
    }

    public String getOutputTableName() {
        return _outputTableName;
    }

    //  if a property exists, write the statement to the property value's full name
    //  Special cases: write to System.err or System.out when the value is "System.err" or "System.out".
    //  This is an effort to provide debugging aids.
    protected void writeOutStatment(String sasStatementString) {

        String writeSasStatements = System.getProperty("IQ.writeSasStatements");
        // With the property unset, nothing is written at all.
        if (writeSasStatements != null) {

            if (writeSasStatements.equalsIgnoreCase("System.err")) {
                System.err.println(sasStatementString);

            } else if (writeSasStatements.equalsIgnoreCase("System.out")) {
                System.out.println(sasStatementString);
                
            } else {

                //  Open the file and write out the SAS statements
                OutputStream out = null;
                try {
                    // Append mode, so statements from repeated calls accumulate in the same file.
                    out = new FileOutputStream(writeSasStatements, true); // true means append file if it exists
                    PrintStream ps = new PrintStream(out);
                    ps.println(sasStatementString);
                    ps.close();
                    out.close();
                } catch (IOException io) {
                	// A write failure is logged, not rethrown, so the instruction carries on; the
                	// message receives the path, the exception and the property name.
                	MessageFormatter msg = IQDataServicesResourceBundle.getMessageFormatter( 
                		"SASSubmitInstruction.writeStatementFailed.fmt.txt", 
                		new Object[] { writeSasStatements, io, "IQ.writeSasStatements" });
                	Logger.error(msg.toString(), this, io);
                }
            }
        }
    }

    /**
     * The property is read on every call, defaulting to 0 when absent.
     */
    private synchronized int getClientRequestedQueryDelayInSeconds() {
    	return IQSystemProperties.getIntProperty("SAS.IQ.QueryDelaySeconds", 0);
    }
    
    /**
     * Returns the generic submission-error formatter with no message arguments.
     */
    protected MessageFormatter getGeneralFailureMsg() {
    	return IQDataServicesResourceBundle.getMessageFormatter("SASSubmitInstruction.submitLanguageInstructions.GenericError.txt");
    }
}
