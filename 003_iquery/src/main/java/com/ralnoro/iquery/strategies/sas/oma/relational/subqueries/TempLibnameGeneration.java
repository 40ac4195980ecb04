package com.ralnoro.iquery.strategies.sas.oma.relational.subqueries;

import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.generation2.MetadataDataSource;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQueryProperty;
import com.ralnoro.iquery.metadata.business.CreateTableDataSelection;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSource;
import com.ralnoro.iquery.metadata.business.SetOperationDataSelection;
import com.ralnoro.iquery.metadata.physical.RelationalSchema;
import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.metadata.physical.SASWorkspaceServer;
import com.ralnoro.iquery.metadata.physical.SoftwareServer;
import com.ralnoro.iquery.strategies.sas.oma.GenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.relational.DataSelectionProcessorAbstract;
import com.ralnoro.iquery.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Decides whether a query can use SPD Server explicit pass-thru with a temporary library, or
 * CONNECT TO instead. It keeps the resulting libref, libname statement and connect statement.
 * populateTempLibnames must run before the getters reflect the query.
 */
public class TempLibnameGeneration {
	private static final String LIBGEN_OPTIONS = "LIBGEN=YES";

    public static final String WORK = "WORK";

	// The temporary libname statement generated for the query.
	private String _tempLibnameStatement;

	private String _tempLibname;

	// Indicates whether the divided query can be processed by SPD Server.
	private boolean _isSPDS = false;

	// requires CONNECT TO construct
	private boolean _isUseConnectionTo = false;

	// Connect statement used for explicit pass-thru processing.
	private String _connectStatement = null;

	// Options for the temporary library statement when cross data library join
	// processing is employed.
	private static final String SPDS_TEMP_OPTIONS = "TEMP=YES";

    DataSelectionProcessorAbstract _processor;
    /**
     * Creates a temporary libname generator for the given processor.
     * @param processor
     */
    public TempLibnameGeneration(DataSelectionProcessorAbstract processor) {
        _processor = processor;
    }
    
	/**
	 * Creates the libname statements that will be used for the query.
	 * 
     * @param dataSelection
     *            The data selection that is describing the query.
	 * @see #getLibnameStatements() for the resulting statements.
     * @throws GenerationException
     *             if there is a problem generating libname statements based on
     *             the provided metadata.
     */
    public void populateTempLibnames(DataSelection dataSelection) throws GenerationException {
        try {
            //RelationalMetadataDataSource must get populated with this processor before we get the library list.
            MetadataDataSource relationalMetadataDataSource = new RelationalMetadataDataSource(_processor);
            relationalMetadataDataSource.initializeData();
            List libraryList = relationalMetadataDataSource.getLibraryList();           
			
			// If any library is not an SPD Server library or uses a different
			// connection, explicit pass-thru is disabled.
			for (Iterator iter = libraryList.iterator(); iter.hasNext();) {
				SASLibrary sasLibrary = (SASLibrary) iter.next();
				// skip pre-assigned librefs
				if (sasLibrary.isPreassigned()) {
					continue;
				}

				// The engine is upper-cased so that a single upper-case comparison is enough.
				String engineName = sasLibrary.getEngine().toUpperCase();
				
                // The first library with another engine or another connect statement clears all
                // pass-thru state and ends the scan. The later ORDER BY and LIBGEN checks then see
                // _isSPDS as false and are skipped.
                if (!engineName.equals("SASSPDS") || !isSameConnectStatement(sasLibrary)) {
					disableExplicitPassThrough();
					break;
				}
                
                // Only allow generating temporary table libname statements the
                // first time you encounter one.
                if (_tempLibname == null) {
					// enableConnectionTo clears _tempLibname, so a later library in the loop
					// generates the statement again.
					final String tempLibName = "SPDTEMP";
					_tempLibname = tempLibName;
					generateTempLibnameStatement(dataSelection, tempLibName, sasLibrary);
				}
                
                 // A pre-assigned temp library leaves the statement null, and that keeps _isSPDS
                 // false even when every data library is SASSPDS.
                 if (_tempLibnameStatement == null) {
                 _isSPDS = false;
                }
                else {
                _isSPDS = true;
                 }

				//  Check whether 'connect to' is needed
				DataSelection possibleCTDS =  _processor.getActualDataSelection();
				// This runs for every accepted library. Once CONNECT TO is enabled it stays set,
				// because nothing in this class resets _isUseConnectionTo.
				if(possibleCTDS instanceof CreateTableDataSelection)
				{
					RelationalSchema schema = ((CreateTableDataSelection)possibleCTDS).getRelationalSchemaForCreation();
					if(schema instanceof SASLibrary)
					{
						SASLibrary tempSasLibrary = (SASLibrary)schema;
						String libname = tempSasLibrary.getLibref();
						SoftwareServer server = getServer(dataSelection);
						if (server instanceof SASWorkspaceServer) {
							SASWorkspaceServer workspaceServer = (SASWorkspaceServer) server;
							List serverLibraries = workspaceServer.getSasLibraries();
							Iterator libsIt = serverLibraries.iterator();
							// This loop finds a libref which matches that of the creation library
							// and which is a non-SASSPDS.
							//if a SASSPDS found then ignore the test.
							while(libsIt.hasNext()){
								SASLibrary testLibrary = (SASLibrary) libsIt.next();
								// Librefs are compared case-insensitively. A SASSPDS library with
								// the creation libref does not trigger CONNECT TO.
								if (testLibrary.getLibref().equalsIgnoreCase(libname)&& !testLibrary.getEngine().equalsIgnoreCase("SASSPDS")) {
										enableConnectionTo();
										break;

								}
							}
						}
					}
				}

            }

			// If ORDER BY item needs formatting, explicit pass-thru is disabled.
			if (_isSPDS && isOrderByComplex(dataSelection)) {
				disableExplicitPassThrough();
			}
			// If any library used has libgen set to NO, explicit pass-thru is disabled.
			if (_isSPDS && isLibgenEqualNoForAnyLibrary(libraryList)) {
				disableExplicitPassThrough();
			}
        }
        catch (MetadataException e) {
            GenerationException ge = new GenerationException(
                    e,
                    IQDataServicesResourceBundle
                            .getStringResource("RelationalDataSelectionProcessor.getTempTablename.MetadataException.txt")); //$NON-NLS-1$
			ge.initCause(e);
			throw ge;
		}
	}

    /**
	 * Checks if the data library is compatible (same connect statement) with
	 * the first data library that is currently used to connect to database.
	 * 
     * @param sasLibrary
     *            The data library to compare.
	 * 
	 */
	private boolean isSameConnectStatement(SASLibrary sasLibrary) throws MetadataException {
		// The first non-preassigned library fixes the reference statement, and every later library
		// must equal it exactly. disableExplicitPassThrough resets it to null, so it also reads as
		// null after pass-thru is turned off.
		String localStatement = sasLibrary.getConnectStatementForExplicitPassThru(null);
		if (_connectStatement == null) {
			// If the connection statement is null, then this is the
			// first time we are trying to populate temp libnames and
			// we should remember what we put in.
			_connectStatement = localStatement;
		}

		// Otherwise, we want to continue comparing.
		boolean isCompatibleServer = localStatement.equals(_connectStatement);
		return isCompatibleServer;
	}
    
	/**
     * Compares the server connection information for two SASLibrary objects and
     * determines if they point to the same DBMS server.
	 * 
	 * @param tempLibrary
	 *            The library used to specify where temporary tables will reside
	 *            before the subquery has finished.
     * @param dataLibrary
     *            The library specifying from where the subquery should be able
     *            to pull data live.
	 */
	private boolean isSameDBMSServer(SASLibrary tempLibrary, SASLibrary dataLibrary)
			throws MetadataException {

		boolean isSameServer = false;
		String tempHost = tempLibrary.getDBMSHost();
		String dataHost = dataLibrary.getDBMSHost();
		String tempPort = tempLibrary.getDBMSPort();
		String dataPort = dataLibrary.getDBMSPort();

		// A null host or port on either side means the servers are treated as different.
		boolean isSameHost = tempHost != null && dataHost != null && tempHost
				.equals(dataHost);
		boolean isSamePort = tempPort != null && dataPort != null && tempPort
				.equals(dataPort);

		if (isSameHost && isSamePort) {
			isSameServer = true;
		}
		return isSameServer;
	}

    /**
	 * Clears out the full pass through state so that no full pass through
	 * statements are generated and all tables are treated normally.
	 */
	private void disableExplicitPassThrough() {
		// _isUseConnectionTo is left unchanged.
		_isSPDS = false;
		_connectStatement = null;
		_tempLibname = null;
		_tempLibnameStatement = null;
	}

	/**
	 * Clears out the SPDS pass through state so that the query is generated using CONNECT TO modality
	 * this happens when a not-SASSPDS SASWorkspaceServer library is in the user's environment and
	 * the formulated query needs it.
	 */
	private void enableConnectionTo() {

		// _connectStatement is kept, so getSPDSConnectStatement still returns the shared
		// statement.
		_isSPDS = false;
		_tempLibname = null;
		_tempLibnameStatement = null;
		_isUseConnectionTo = true;
			
	}
	
	// Checks all sort criteria for explict formats and/or computed items.
    private boolean isOrderByComplex(DataSelection filter) throws GenerationException {
        boolean isComplex = false;
        List sortByItems = filter.getEffectiveSortOrderPrecedence();
        
        for (Iterator it = sortByItems.iterator(); it.hasNext();) {
            DataItem item = (DataItem) it.next();
            // The loop does not stop here; it keeps scanning the remaining items.
            if (item.isCalculatedItem()) {
                // A calculated item makes the sort complex.
                isComplex = true;
            }
            
            // Forced formatting makes the sort complex.
            if (item.isFormattingForced()) {
                // The sort is already complex, so the sort-format lookup is skipped for this item.
                isComplex = true;
				continue;
			}
		
            String sortFormat = GenerationUtil.getSortFormat(item);
            if (sortFormat != null) {
                isComplex = true;
            }
        }		
        
        return isComplex;
    }
    
	/**
	 * Checks if any library has libgen = NO
	 * 
	 */
    private boolean isLibgenEqualNoForAnyLibrary(List libraryList) throws MetadataException {
		boolean isLibgenEqualNo = false;
		for (Iterator iter = libraryList.iterator(); iter.hasNext();) {
			SASLibrary sasLibrary = (SASLibrary) iter.next();
			// skip pre-assigned librefs
			if (sasLibrary.isPreassigned()) {
				continue;
			}

			String tempLibname = sasLibrary.getLibnameStatement();
			//here the indexOf is using toUpperCase, so we should compare it with upper one instead of mixed case!
			if (tempLibname.toUpperCase().indexOf(LIBGEN_OPTIONS) == -1) {
				isLibgenEqualNo = true;
				break;
			}
		}

		return isLibgenEqualNo;
	}

    /**
	 * Generates the statement required to create the libname needed to do
	 * passthrough processing. If library statement was not found, one will be
	 * created using dataLibrary as the template.
	 * 
     * @param query
     * @param tempLibName
     *            The libref to use when generating the temporary library
     *            statement.
     * @param dataLibrary
     *            The library who's configuration will be used to populate the
     *            default temporary libname statement.
	 */
	private
    void generateTempLibnameStatement(DataSelection query, String tempLibName, SASLibrary dataLibrary)
            throws MetadataException, GenerationException {
		// search metadata for temporary library defined for the server
		SASLibrary omrDefinedTempLibrary = null;

        SoftwareServer server = getServer(query);
		if (server instanceof SASWorkspaceServer) {
			SASWorkspaceServer workspaceServer = (SASWorkspaceServer) server;
			List serverLibraries = workspaceServer.getSasLibraries();
			SASLibrary firstSpdTempLib = null;
			boolean compatibleServer = false;

			// The search looks for a SASSPDS library whose libref equals tempLibName, ignoring
			// case. A match on the data library's host and port wins at once; otherwise the first
			// such library is kept.
			for (Iterator libsIt = serverLibraries.iterator(); libsIt.hasNext();) {
				SASLibrary testLibrary = (SASLibrary) libsIt.next();
                if (testLibrary.getEngine().equalsIgnoreCase("SASSPDS") && testLibrary.getLibref().equalsIgnoreCase(tempLibName)) {
                    if (isSameDBMSServer(testLibrary, dataLibrary)) {
                        omrDefinedTempLibrary = testLibrary;
                        compatibleServer = true;
                        break;
                    }
                    // Remember the first matching library as a fallback.

                    else if (firstSpdTempLib == null) {
						firstSpdTempLib = testLibrary;
					}
				}
			}
			// Without a library on dataLibrary's server, fall back to the
			// first matching library.
			if (!compatibleServer) {
				// This may still be null, and then the statement is derived from the data library
				// below.
				omrDefinedTempLibrary = firstSpdTempLib;
			}
		}

		if (omrDefinedTempLibrary == null) {
			// No libref defined, so use the data library's libref
			// and make sure TEMP=YES is specified.
			String libnameStatement = dataLibrary.getLibnameStatement();
			// The data libref is treated as a regular expression and replaces its first match
			// anywhere in the statement. For example, "LIBNAME SALES sasspds 'x';" becomes
			// "LIBNAME SPDTEMP sasspds 'x';" and then, after the next step, "LIBNAME SPDTEMP
			// sasspds 'x' TEMP=YES;".
			libnameStatement = libnameStatement.replaceFirst(
                                                             dataLibrary.getLibref(), tempLibName);
			// Only the first semicolon receives TEMP=YES, so the option lands before the end of
			// the first statement.
			libnameStatement = libnameStatement.replaceFirst(";", " "
					+ SPDS_TEMP_OPTIONS + ";");

			_tempLibnameStatement = libnameStatement;
		}
        else if (omrDefinedTempLibrary.isPreassigned()) {
			// If library is pre-assigned, don't try to generate libname
			// statement.  No guarantee that libname statement on metadata
			// will work.
            Logger.warn("Temporary library " + omrDefinedTempLibrary.getLabel() + " cannot be verified to have TEMP=YES because it is pre-assigned.", this);
            _tempLibnameStatement = null;
        } else {
			_tempLibnameStatement = omrDefinedTempLibrary.getLibnameStatement();

			// The existing statement must specify the TEMP=YES option.
			if (_tempLibnameStatement.toUpperCase().indexOf(SPDS_TEMP_OPTIONS) == -1) {
				Object[] args = { omrDefinedTempLibrary.getLabel(),
						SPDS_TEMP_OPTIONS };
				throw new GenerationException(IQDataServicesResourceBundle
						.getMessageString(
							"TempLibnameGeneration.generateLibnameStatement.notTempLibname.fmt.txt", args)); //$NON-NLS-1$
			}
		}
	}
	/**
	 * @return true if the data libraries use the SASSPDS engine and are all
	 *         compatible.
	 */
	public boolean isSPDS() {
		return _isSPDS;
	}
	/**
	 * @return true if the dataLibarary is a connection-to type dbms
	 */
	public boolean isUseConnectionTo(){
		return _isUseConnectionTo;
	}

	/**
	 * Get the temporary libname that will be used. Note that the temp libname is 'WORK'
	 * if no temporary library was generated.
	 *
	 * @return The temporary library name.
	 */
	public String getTempLibname() throws GenerationException {
		if (_tempLibname == null)
			return WORK;
		return _tempLibname;
	}


    /**
	 * Returns the libname statements that were generated for this library. This
	 * method will normally only return a list of size one.
	 * <p>
	 * This method should be called after <code>populateTempLibnames</code>.
	 * 
     * @return A collection with all libname statements that were generated.
	 */
    public Collection getLibnameStatements() {
		
        // The list is empty when no statement was generated and holds at most one entry.
        Collection list = new ArrayList();
		        
		if (_tempLibnameStatement != null)
			list.add(_tempLibnameStatement);
        
        return list;
    }
    /**
     * Returns whether a temporary table is required to store the result of this particular subquery or not.
     * This is the case for set operation data selections that are not inlined.
     * @param dataSelection
     * @return true if a temporary table is required, false otherwise.
     */
    public boolean isTempTable(DataSelection dataSelection)
    {
        boolean createTable=false;
        // Only set-operation selections that are not marked inline need a temporary table.
        if(dataSelection instanceof SetOperationDataSelection)
        {
            if(!dataSelection.getQueryProperty(BusinessQueryProperty.INLINE_SETOPERATIONDATASELECTION ))
                createTable = true;
        }
        return createTable;
    }    
    /**
	 * Returns the connect statement used for explicit pass-thru processing,
	 * or null if none is used.
	 */
	public String getSPDSConnectStatement() {
		return _connectStatement;
	}
    
    private SoftwareServer getServer(BusinessModel bm) {
        // The server comes from the first data source only; null is returned when the model has
        // none.
        SoftwareServer out = null; // return null if can't find it
        
        List dataSources = bm.getObjects(true, DataSource.class);
        if (dataSources.size()>0) {
            DataSource ds = (DataSource)dataSources.get(0);
            out = ds.getServer();
        }
        return out;
    }
}
