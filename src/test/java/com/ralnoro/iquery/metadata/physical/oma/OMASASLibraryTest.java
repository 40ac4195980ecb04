/*
 * Checks the LIBNAME and CONNECT TO text that OMASASLibrary builds from a library described on the
 * metadata server. A BASE library yields its path in double quotes. A database-engine library
 * yields its connection properties in the order added, an encoded password, and a SCHEMA option
 * taken from its using package. An in-memory library puts its path in single quotes and appends
 * its options.
 */
package com.ralnoro.iquery.metadata.physical.oma;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.services.session.SessionContext;

import org.junit.jupiter.api.Test;

/**
 * The LIBNAME and CONNECT TO statements of SAS libraries registered on the metadata server stand-in
 * (OMASASLibrary) and of libraries made in memory.
 */
public class OMASASLibraryTest {

    /**
     * The session passed to each OMASASLibrary; the tests' expected text does not depend on it.
     */
    private static final SessionContext SESSION = new SessionContext("tester");

    @Test
    public void writesLibnameAndConnectStatements() throws Exception {
        com.ralnoro.metadata.remote.SASLibrary base = new com.ralnoro.metadata.remote.SASLibrary("Sales data", "SALESLIB", "BASE");
        base.setPath("/data/sales");
        // A BASE library writes the libref, the engine, and the path in double quotes.
        assertEquals("LIBNAME SALESLIB BASE \"/data/sales\";", new OMASASLibrary(base, SESSION, null).getLibnameStatement());

        com.ralnoro.metadata.remote.SASLibrary oracle = new com.ralnoro.metadata.remote.SASLibrary("Orders", "ORA", "ORACLE");
        SASClientConnection connection = new SASClientConnection();
        // The properties appear in the statements in the order they are added here; Host and Serv
        // are also read back as the DBMS host and port.
        connection.addProperty("Host", "db.example.com");
        connection.addProperty("Serv", "1521");
        connection.addProperty("User", "anna");
        connection.addProperty("Password", "secret");
        oracle.setLibraryConnection(connection);
        // The using package's schema becomes the SCHEMA= option, written only in the LIBNAME
        // statement.
        oracle.addUsingPackage(new RelationalSchema("SALES"));
        SASLibrary library = new OMASASLibrary(oracle, SESSION, null);
        assertEquals("ORA", library.getLibref());
        // The password is written with the {sas001} prefix, not as given.
        assertEquals("LIBNAME ORA ORACLE Host=db.example.com Serv=1521 User=anna Password=\"{sas001}c2VjcmV0\" SCHEMA=SALES;",
                library.getLibnameStatement());
        // The connect statement uses the alias given to the call and repeats the same properties
        // inside parentheses, with the spacing shown.
        assertEquals("  connect to ORACLE as ora  ( Host=db.example.com Serv=1521 User=anna Password=\"{sas001}c2VjcmV0\"  ); ",
                library.getConnectStatementForExplicitPassThru("ora"));
        assertEquals("db.example.com", library.getDBMSHost());
        assertEquals("1521", library.getDBMSPort());

        // The in-memory library's fourth argument is appended as given after the single-quoted
        // path.
        assertEquals("LIBNAME TMP V9 '/tmp/data' ACCESS=READONLY;",
                InMemoryFactory.getInstance().newSASLibrary("TMP", "/tmp/data", "V9", "ACCESS=READONLY").getLibnameStatement());
    }
}
