/*
 * Builds OMA libraries from connection properties, maps one in-memory table per data library onto
 * a single workspace server, runs populateTempLibnames and checks whether an SPD Server temporary
 * library and pass-through connect statement result or the query falls back to WORK. generate is
 * the shared path for every test and library builds each library it receives. A server library
 * named SPDTEMP must carry TEMP=YES; otherwise generation fails.
 */
package com.ralnoro.iquery.strategies.sas.oma.relational.subqueries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryColumn;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryTable;
import com.ralnoro.iquery.metadata.physical.oma.OMASASLibrary;
import com.ralnoro.iquery.metadata.physical.oma.OMASASWorkspaceServer;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.services.session.SessionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The temporary library of a query whose tables are in SAS SPD Server libraries, and the cases where
 * explicit pass-through is not possible.
 */
public class TempLibnameGenerationTest {

    /**
     * One session shared by every library the tests create.
     */
    private static final SessionContext SESSION = new SessionContext("tester");

    private static OMASASLibrary library(String libref, String engine, String host, String libgen) throws Exception {
        return library(libref, engine, host, libgen, false);
    }

    /**
     * The properties Host, Serv 5400 and LIBGEN are added in that order, which is the order they
     * appear in the expected LIBNAME and connect statements; TEMP=YES is added only for a
     * temporary library.
     */
    private static OMASASLibrary library(String libref, String engine, String host, String libgen, boolean temporary) throws Exception {
        com.ralnoro.metadata.remote.SASLibrary omr = new com.ralnoro.metadata.remote.SASLibrary(libref, libref, engine);
        SASClientConnection connection = new SASClientConnection();
        connection.addProperty("Host", host);
        connection.addProperty("Serv", "5400");
        connection.addProperty("LIBGEN", libgen);
        if (temporary)
            connection.addProperty("TEMP", "YES");
        omr.setLibraryConnection(connection);
        OMASASLibrary library = new OMASASLibrary(omr, SESSION, null);
        library.setLabel(libref);
        return library;
    }

    /** A query of a map with one table in each data library; the workspace server has the server libraries. */
    private static TempLibnameGeneration generate(List dataLibraries, List serverLibraries) throws Exception {
        // The server knows both the data libraries and the extra server libraries, but tables are
        // created only for the data libraries.
        OMASASWorkspaceServer server = new OMASASWorkspaceServer();
        List all = new ArrayList(dataLibraries);
        all.addAll(serverLibraries);
        server.setSasLibraries(all);
        InformationMap map = IntelligentQueryMetadataServiceFactory.newService().newInformationMap(null, Locale.US);
        DataSelection query = DataSelectionFactory.newDataSelection(map);
        // Each data library gets a table Ti with one character column C and a result item Ci, so
        // every library is referenced by the query.
        for (int i = 0; i < dataLibraries.size(); i++) {
            InMemoryTable table = InMemoryFactory.getInstance().newTable();
            table.setLabel("T" + i);
            table.setColumns(Arrays.asList(new InMemoryColumn("C", "C", 8, null)));
            DataSourceTable source = map.newDataSourceTable(new AccessPathToRelationalData(server, (SASLibrary) dataLibraries.get(i)), table);
            map.addDataSource(source);
            DataItem item = map.newDataItem();
            item.setLabel("C" + i);
            item.setExpression(source.getColumnWithSasName("C"));
            map.addBusinessItem(item);
            query.addResultItem(item, Role.COLUMN);
        }
        TempLibnameGeneration generation = new TempLibnameGeneration(new RelationalDataSelectionProcessor(query));
        // populateTempLibnames must run before the getters the tests call, so generate runs it
        // before returning.
        generation.populateTempLibnames(query);
        return generation;
    }

    /** A pre-assigned library among them is left out of the check. */
    @Test
    public void spdsLibrariesOfOneServerGetATemporaryLibrary() throws Exception {
        // A pre-assigned BASE library is added next to the two SPD libraries to check that it does
        // not prevent the temporary library.
        com.ralnoro.metadata.remote.SASLibrary preassigned = new com.ralnoro.metadata.remote.SASLibrary("BASEP", "BASEP", "BASE");
        preassigned.setPreassigned(true);
        TempLibnameGeneration g = generate(Arrays.asList(library("SPDA", "SASSPDS", "spd1", "YES"), library("SPDB", "SASSPDS", "spd1", "YES"),
                new OMASASLibrary(preassigned, SESSION, null)), new ArrayList());
        // Two SASSPDS libraries on host spd1 with LIBGEN=YES produce SPDTEMP, a LIBNAME statement
        // with TEMP=YES appended, and a connect statement that omits TEMP.
        assertTrue(g.isSPDS());
        assertEquals("SPDTEMP", g.getTempLibname());
        assertEquals(Arrays.asList("LIBNAME SPDTEMP SASSPDS Host=spd1 Serv=5400 LIBGEN=YES TEMP=YES;"), new ArrayList(g.getLibnameStatements()));
        assertEquals("  connect to SASSPDS( Host=spd1 Serv=5400 LIBGEN=YES  ); ", g.getSPDSConnectStatement());
    }

    @Test
    public void passThroughNeedsCompatibleLibrariesWithLibgen() throws Exception {
        // The three cases are a mixed BASE engine, two different hosts, and LIBGEN=NO.
        TempLibnameGeneration[] generations = {
            generate(Arrays.asList(library("SPDA", "SASSPDS", "spd1", "YES"), library("BASEB", "BASE", "spd1", "YES")), new ArrayList()),
            generate(Arrays.asList(library("SPDA", "SASSPDS", "spd1", "YES"), library("SPDB", "SASSPDS", "spd2", "YES")), new ArrayList()),
            generate(Arrays.asList(library("SPDA", "SASSPDS", "spd1", "NO")), new ArrayList()),
        };
        for (int i = 0; i < generations.length; i++) {
            // Each case falls back to WORK, with no LIBNAME statements and no connect statement.
            assertFalse(generations[i].isSPDS(), "case " + i);
            assertEquals(TempLibnameGeneration.WORK, generations[i].getTempLibname());
            assertTrue(generations[i].getLibnameStatements().isEmpty());
            assertNull(generations[i].getSPDSConnectStatement());
        }
    }

    @Test
    public void aTemporaryLibraryOfTheServerMustBeTemporary() throws Exception {
        // When the server already has SPDTEMP marked TEMP=YES, that library's own LIBNAME
        // statement is the only one produced.
        OMASASLibrary temporary = library("SPDTEMP", "SASSPDS", "spd1", "YES", true);
        TempLibnameGeneration g = generate(Arrays.asList(library("SPDA", "SASSPDS", "spd1", "YES")), Arrays.asList(temporary));
        assertEquals(Arrays.asList(temporary.getLibnameStatement()), new ArrayList(g.getLibnameStatements()));
        // A server library named SPDTEMP without TEMP=YES makes generation throw
        // GenerationException.
        assertThrows(GenerationException.class, () -> generate(Arrays.asList(library("SPDA", "SASSPDS", "spd1", "YES")),
                Arrays.asList(library("SPDTEMP", "SASSPDS", "spd1", "YES"))));
    }
}
