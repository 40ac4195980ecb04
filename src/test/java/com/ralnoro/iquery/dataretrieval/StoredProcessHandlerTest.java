/*
 * Builds an information map whose table SPLIB.PREPARED is created only by a stored process
 * attached as a business rule, and checks when QueryConnector and StoredProcessHandler run that
 * process. The process receives the query's Region prompt value, so the region the query reads
 * back shows which value the last run used. A counter tracks runs: a repeat with the same
 * connector and value is skipped, while a new value or newly set code runs it again. Failures,
 * thrown or logged, surface as ExecutionException carrying the log, and a process with no server
 * is skipped.
 */
package com.ralnoro.iquery.dataretrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.execution.UserSessionConnectionDecorator;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.impl.RunStoredProcessImpl;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.metadata.physical.oma.OMAStoredProcess;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.groups.PromptGroup;
import com.ralnoro.services.connection.ServerConnection;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.metadata.LogicalServer;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.storedprocess.StoredProcessCode;
import com.ralnoro.services.storedprocess.metadata.StoredProcess;
import com.ralnoro.services.workspace.WorkspaceServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stored processes of an information map run before its queries, once per connection and set of
 * parameter values, on the stored process server stand-in.
 */
public class StoredProcessHandlerTest {

    /**
     * Registered in setUp as a stored process logical server; StoredProcess definitions naming
     * this server are the ones that run.
     */
    private static final String SERVER = "StoredProcessHandlerTest - Stored Process Server";

    private final TextDefinition m_region = new TextDefinition("SPH_REGION", "Region");

    @BeforeAll
    public static void setUp() {
        MetadataServer.getInstance().addLogicalServer(new LogicalServer(SERVER, LogicalServerInterface.TYPE_STORED_PROCESS));
    }

    /** A query of a map on SPLIB.PREPARED (REGION) that runs the stored process first, with the Region value. */
    private DataSelection query(StoredProcess storedProcess, String region) throws Exception {
        // A fresh map per call, so each query carries only the stored process passed in.
        InformationMap map = IntelligentQueryMetadataServiceFactory.newService().newInformationMap(new SessionContext("tester"), Locale.US);
        InMemoryTable table = InMemoryFactory.getInstance().newTable();
        table.setLabel("PREPARED");
        table.setColumns(Arrays.asList(new InMemoryColumn("REGION", "C", 10, null)));
        DataSourceTable source = map.newDataSourceTable(new AccessPathToRelationalData(null,
                InMemoryFactory.getInstance().newSASLibrary("SPLIB", "/data", "BASE", "")), table);
        map.addDataSource(source);
        DataItem item = map.newDataItem();
        item.setLabel("Region");
        item.setExpression(source.getColumnWithSasName("REGION"));
        map.addBusinessItem(item);
        // Attaches the stored process to the map as a business rule; without it SPLIB.PREPARED
        // would not be created for the query.
        map.addBusinessRule(new RunStoredProcessImpl(map, new OMAStoredProcess("Prepare", storedProcess)));
        DataSelection query = DataSelectionFactory.newDataSelection(map);
        query.addResultItem(item, Role.COLUMN);
        ((PromptGroup) query.getPromptValues().getPromptGroup()).addPromptDefinition(m_region);
        query.getPromptValues().setPromptValue(m_region, region);
        return query;
    }

    private static StoredProcess storedProcess(String key, StoredProcessCode code) {
        return new StoredProcess(key, "Prepare", SERVER, code);
    }

    /** Runs the query and returns the stored process log and the region it read, separated by "|". */
    private static String run(QueryConnector connector, DataSelection query) throws Exception {
        // Only the first row is read: the table the process builds holds exactly one row.
        ResultSetInterface result = (ResultSetInterface) connector.retrieveQueryResultMap(Arrays.asList(query)).get(query.getID());
        ResultSet rs = (ResultSet) result.getResultSet();
        assertTrue(rs.next());
        String out = result.getStoredProcessLog() + "|" + rs.getString(1);
        result.close();
        return out;
    }

    @Test
    public void storedProcessesRunOncePerConnectionAndValues() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // Counts each run and rebuilds SPLIB.PREPARED as one row holding the Region parameter,
        // logging a NOTE line with the value.
        StoredProcessCode prepare = (parameters, log) -> {
            runs.incrementAndGet();
            Connection c = WorkspaceServer.getInstance().getConnection();
            Statement s = c.createStatement();
            s.execute("CREATE SCHEMA IF NOT EXISTS SPLIB");
            s.execute("DROP TABLE IF EXISTS SPLIB.PREPARED");
            s.execute("CREATE TABLE SPLIB.PREPARED AS SELECT '" + parameters.get("Region") + "' AS REGION");
            c.close();
            log.append("NOTE: Prepared ").append(parameters.get("Region")).append(".\n");
        };
        StoredProcess definition = storedProcess("SPH.PREPARE", prepare);
        DataSelection query = query(definition, "East");
        QueryConnector connector = new QueryConnector();
        String first = run(connector, query);
        assertTrue(first.contains("NOTE: Prepared East."), first);
        assertTrue(first.endsWith("|East"), first);
        assertEquals(1, runs.get());

        // Same connector, same value: the process is not run again and the East table from the
        // first run still answers.
        assertTrue(run(connector, query).endsWith("|East"));
        assertEquals(1, runs.get());

        // A changed prompt value runs the process again, so the table now holds West and the count
        // reaches 2.
        query.getPromptValues().setPromptValue(m_region, "West");
        assertTrue(run(connector, query).endsWith("|West"));
        assertEquals(2, runs.get());

        // Setting the code again, even the very same lambda, makes the next query run the process
        // once more.
        definition.setCode(prepare);
        run(connector, query);
        assertEquals(3, runs.get());
        assertTrue(new StoredProcessHandler(query).toString().contains("SPH.PREPARE"));
    }

    @Test
    public void failedStoredProcessesReportTheirLog() throws Exception {
        // Two ways to fail: the code throws, or it only writes an ERROR: line into the log.
        StoredProcessCode[] failing = {
            (parameters, log) -> {
                throw new IllegalStateException("no data for " + parameters.get("Region"));
            },
            (parameters, log) -> log.append("ERROR: File SPLIB.SOURCE does not exist.\n"),
        };
        for (int i = 0; i < failing.length; i++) {
            // Each case gets its own key, SPH.FAIL0 or SPH.FAIL1.
            StoredProcessHandler handler = new StoredProcessHandler(query(storedProcess("SPH.FAIL" + i, failing[i]), "East"));
            ExecutionException e = assertThrows(ExecutionException.class, () -> handler.executeStoredProcesses(
                    new UserSessionConnectionDecorator(new ServerConnection(null, null))));
            // Both end as ExecutionException whose log holds an ERROR: line, the thrown case
            // included, with a non-empty error text.
            assertTrue(e.getSASLog().contains("ERROR:"), e.getSASLog());
            assertTrue(e.getErrors().length() > 0);
        }
    }

    @Test
    public void storedProcessesWithoutServerAreSkipped() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // A stored process whose server is null.
        StoredProcessHandler handler = new StoredProcessHandler(query(new StoredProcess("SPH.NOSERVER", "Prepare", null,
                (parameters, log) -> runs.incrementAndGet()), "East"));
        assertTrue(handler.hasStoredProcess());
        // The process counts as present but is not run and leaves no log.
        handler.executeStoredProcesses(new UserSessionConnectionDecorator(new ServerConnection(null, null)));
        assertEquals(0, runs.get());
        assertNull(handler.getLastLog());
        // A map with no stored process rule has none to run.
        assertFalse(new StoredProcessHandler(DataSelectionFactory.newDataSelection(
                IntelligentQueryMetadataServiceFactory.newService().newInformationMap(null, Locale.US))).hasStoredProcess());
    }
}
