package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * An SAS library found within a SoftwareServer, associated with a LibraryConnection
 * and containing 0 or more Tables.
 * A library may be used to access Tables, as well
 * as other files in different formats (for example, .par and .log
 *  files for SAS sessions, plain text (.txt) files for raw data, and Excel spreadsheet files).
 * <br><br>
 * An SASLibrary is the root of an OMA hierarchy. The OMA hierarchy may be based on managed data,
 * or on unmanaged data. For SASLibrary relations in OMA hierarchies, 0 SASLibrary objects in the
 * hierarchy indicates managed data, while 1 or more SASLibrary objects indicates unmanaged data.
 */
public interface SASLibrary extends RelationalSchema
{
	/** 
	 * Returns the Libref associated with this library. 
	 * This is typically the SAS LIBREF in SAS programming terms.
	 * @return The Libref associated with this library. 
	 * @throws MetadataException
	 */
	String getLibref() throws MetadataException;

	/** 
	 * Returns the Engine associated with this library.
	 * @return the Engine associated with this library
	 * @throws MetadataException
	 */
	String getEngine() throws MetadataException;

	/**
	 * @return "Preassigned" attribute of the library physical resource
	 * @throws MetadataException
	 */
	boolean isPreassigned() throws MetadataException;
	
	/** 
	 * Returns the entire LIBNAME statement for the relational library.
	 * You must be integrated with SAS to use this. 
	 * @return the entire LIBNAME statement for the relational library
	 * @throws MetadataException
	 */
	String getLibnameStatement() throws MetadataException;

	/** 
	 * Returns the entire LIBNAME statement for the relational library.
	 * You must be integrated with SAS to use this. 
	 * @param ignorePreassigned whether the preassigned setting of the library is ignored
	 * @return the LIBNAME statement for the relational library
	 * @throws MetadataException
	 */
	String getLibnameStatement(boolean ignorePreassigned) throws MetadataException;

	/** 
	 * Returns the CONNECT TO statement for an explicit ConnectionContext.
	 * You must be integrated with SAS to use this.
	 * @param aliasString the connection alias
	 * @return the CONNECT TO statement for an explicit ConnectionContext.
	 * @throws MetadataException
	 */
	String getConnectStatementForExplicitPassThru(String aliasString) throws MetadataException;

	/**
	 * Returns one or more SoftwareServers being served by this schema (hence, by 
	 * the contained ConnectionContexts).
	 * Normally, there is only 1 software server listed. There will be more than 1 if 
	 * the SASLibrary has 
	 * 2- or 3-tier ConnectionContexts defined on more than one SoftwareServer.
	 * @return the SoftwareServer(s) being served by the ConnectionContexts for this SASLibrary
	 * @throws MetadataException
	 */
	List getSoftwareServers() throws MetadataException;
	
	/**
	 * Returns Tables that can be accessed with the appropriate LibraryConnection,
	 * regardless of whether these tables can be directly accessed as members of this SASLibrary.
	 * This might be 0 or greater than 0, depending on the SAS references available on the server
	 * side. Any tables listed here might only be accessed with appropriate SAS LIBREF 
	 * references.
	 * One example is when the SASLibrary is not 'preassigned'. In this case, the first part
	 * of a table reference must be the libref associated with the SAS library being queried.
	 * @return Table objects accessible to the call context of the SAS library.
	 * @throws MetadataException
	 */
	List getAccessibleTables() throws MetadataException;

	/**
	 * @return The host, if any, of this library
	 * @throws MetadataException
	 */
	String getDBMSHost() throws MetadataException;

	/**
	 * @return The port, if any, of this library
	 * @throws MetadataException
	 */
	String getDBMSPort() throws MetadataException;
	
	
}
