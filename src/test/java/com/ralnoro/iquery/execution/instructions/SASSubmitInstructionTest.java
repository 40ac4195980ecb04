/*
 * Tests SASSubmitInstruction by running PROC SQL against a table in the workspace database. The
 * helper builds an instruction whose code writes WORK.RESULTTABLE and whose execution context
 * names a temporary table. The tests then check that the code was rewritten to that name, that the
 * result set reads the rewritten table, and that a failed submit throws with the SAS log and
 * leaves no result in the context.
 */
package com.ralnoro.iquery.execution.instructions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.services.workspace.WorkspaceServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SAS code submitted to the workspace server stand-in writes the query's temporary table, which the
 * instruction reads back over JDBC.
 */
public class SASSubmitInstructionTest {

    /**
     * Builds SUBMITLIB.ORDERS once for the class; dropping it first keeps three rows across
     * reruns, and East's two rows give a sum to check.
     */
    @BeforeAll
    public static void setUp() throws Exception {
        Connection c = WorkspaceServer.getInstance().getConnection();
        Statement s = c.createStatement();
        s.execute("CREATE SCHEMA IF NOT EXISTS SUBMITLIB");
        s.execute("DROP TABLE IF EXISTS SUBMITLIB.ORDERS");
        s.execute("CREATE TABLE SUBMITLIB.ORDERS (REGION VARCHAR(10), AMOUNT DOUBLE)");
        s.execute("INSERT INTO SUBMITLIB.ORDERS VALUES ('East', 10), ('West', 30), ('East', 5)");
        s.close();
        c.close();
    }

    /**
     * An instruction needs its output table name and an execution context before execute; the
     * context also receives the result.
     */
    private static SASSubmitInstruction instruction(String code, String temporaryTable) {
        // "RESULTTABLE" is passed to the constructor and set again in full as WORK.RESULTTABLE
        // just below.
        SASSubmitInstruction instruction = new SASSubmitInstruction(code, "RESULTTABLE", new ExecutionOptions());
        instruction.setOutputTableName("WORK.RESULTTABLE");
        ExecutionContext context = new ExecutionContext(new RetrievalPolicy());
        // Each test passes its own temporary table name, so the two tests write different tables.
        context.setTemporaryTableName(temporaryTable);
        instruction.setExecutionContext(context);
        return instruction;
    }

    @Test
    public void submitsTheCodeAndReadsTheTemporaryTable() throws Exception {
        SASSubmitInstruction instruction = instruction("proc sql; create table WORK.RESULTTABLE as select REGION, "
                + "sum(AMOUNT) as TOTAL from SUBMITLIB.ORDERS group by REGION order by REGION; quit;", "SUBMIT1");
        instruction.execute();
        // toString shows the submitted code, in which WORK.RESULTTABLE has become the temporary
        // table WORK.SUBMIT1.
        assertTrue(instruction.toString().contains("create table WORK.SUBMIT1 as"), instruction.toString());
        ResultSetInterface result = instruction.getExecutionContext().getResult();
        // The SQL note in the log shows the CREATE TABLE ran.
        assertTrue(result.getSASLog().contains("NOTE: Table created."), result.getSASLog());
        ResultSet rs = (ResultSet) result.getResultSet();
        assertTrue(rs.next());
        // Rows come back in the ORDER BY REGION order: East first, with 10 + 5 = 15.
        assertEquals("East", rs.getString(1));
        assertEquals(15, rs.getDouble(2));
        assertTrue(rs.next());
        assertEquals("West", rs.getString(1));
        // Only two regions exist, so a third next() is false.
        assertFalse(rs.next());
        result.close();
    }

    /**
     * Selecting an unknown column makes PROC SQL fail.
     */
    @Test
    public void failingCodeReportsTheSASLog() {
        SASSubmitInstruction instruction = instruction("proc sql; create table WORK.RESULTTABLE as select NOSUCHCOLUMN "
                + "from SUBMITLIB.ORDERS; quit;", "SUBMIT2");
        // The exception carries the SAS log, so the ERROR line is available to the caller.
        ExecutionException e = assertThrows(ExecutionException.class, instruction::execute);
        assertTrue(e.getSASLog().contains("ERROR:"), e.getSASLog());
        // No result is stored in the context when the code fails.
        assertEquals(null, instruction.getExecutionContext().getResult());
    }
}
