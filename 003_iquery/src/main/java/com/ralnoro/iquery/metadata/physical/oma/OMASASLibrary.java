package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelRepositoryResource;
import com.ralnoro.iquery.metadata.business.impl.AttributesProvider;
import com.ralnoro.iquery.metadata.business.impl.OMRTemplates;
import com.ralnoro.iquery.metadata.business.impl.RelatedObjectListsHolder;
import com.ralnoro.iquery.metadata.business.impl.WritingContext;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.SASLibrary;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdLibGenInterface;
import com.ralnoro.metadata.remote.MdModelUtil;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An implementation of the SASLibrary external resource type. This class uses OMA object model classes.
 */
public class OMASASLibrary extends OMARelationalSchema implements SASLibrary {

    /**
     * In support of Java Serialization...
     */
    private static final long serialVersionUID = 1L;

    /**
     * A handle to the OMR object is retained so that information can be retrieved from it when needed.
     */
    private com.ralnoro.metadata.remote.SASLibrary omrLib;
    
    /**
     * Holds a reference to the workspace server that uses or "owns" this library when the library
     * is unresolved (null if no server has been set).
     */
    private OMASASWorkspaceServer _serverWhenV2Unresolved;

    /**
     * When the SASLibrary is unresolved, these fields hold the name of the unresolved accessible schema if
     * possible and the corresponding schema type.
     */
    private String _unresolvedSchemaName = null;
    private String _unresolvedOMASchemaType = null;

    /**
     * When the SASLibrary is unresolved, this list contains the unresolved accessible tables if they can be
     * discovered. This list is empty if the library is resolved (e.g., it is not populated from OMR).
     */
    private List _unresolvedAccessibleTablesWhenV2Unresolved = new ArrayList();
    
    
    /**
     * Default constructor used for deserialization.
     */
    public OMASASLibrary() {
    }

    /**
     * Creates a library resource wrapping the given OMR library.
     * 
     * @param omrLib the OMR object that represents this resource.
     * @param session 
     * @param metadataServer
     * @throws MetadataException
     */
    public OMASASLibrary(com.ralnoro.metadata.remote.SASLibrary omrLib, SessionContextInterface session,
            MetadataServerInterface metadataServer) throws MetadataException {
        super(omrLib, session, metadataServer);
        this.omrLib = omrLib;
    }

    /**
     * @return the element name used for the definition of this resource.
     */
    protected String getDefinitionElementName() {
        return "ReposSASLibrary";
    }

// SASLibrary interface methods - begin

    /**
     * A SASLibrary object is responsible for returning a list of accessible tables.
     * @return {@inheritDoc}
     */
    public List getAccessibleTables() throws MetadataException {

        if (debug) debug(">> getAccessibleTables");

        List tables = null;
        
        if (isUnresolved()) { 
        
            if (getV2ResourceResolutionRelationshipsApply()) {
                tables = new ArrayList(_unresolvedAccessibleTablesWhenV2Unresolved);
            } else {
                unresolvedCheck();
            }
        } else {
            
            try {
    
                // Force a fresh fetch of the tables in this library.
    
                fetchAccessibleTables();
    
                // Build a list of OMR objects.
    
                List omrTables = new ArrayList();
    
                // Get the table list from the right place. If this is a DBMS
                // libname, the tables are not expected to hang off the library
                // object.
    
                if (omrLib.getIsDBMSLibname() == 0) {
    
                    // Not a DBMS libname, get the tables from the library.
    
                    omrTables.addAll(omrLib.getTables());
                } else {
                    
                    if (debug) debug("  Tables are not hung off the library since this is a DBMS libname.");
                    if (debug) debug("  Libname engine name:"+omrLib.getEngine());
    
                    // This is a dbms libname, get the schema for the library
                    // and get the tables from the schema.
    
                    RelationalSchema relationalSchemaToUse = getRelationalSchema();
    
                    if (relationalSchemaToUse != null) {
    
                        if (debug) debug("  Getting tables from OMR RelationalSchema object.");
    
                        omrTables = new ArrayList(relationalSchemaToUse.getTables());
                    }
                }
    
                // Wrap the OMR objects in OMA table objects
                tables = getReposObjects(omrTables);
                
                if (debug) debug("<< getAccessibleTables returning: "+tables);

            } catch (MdException e) {
                error(e);
            } catch (RemoteException e) {
                error(e);
            }
        }
        return tables;
    }

    /**
     * Returns the OMR RelationalSchema object that is used by this library, or
     * null. It's possible the library doesn't have an associated RelationalSchema. 
     * @return The OMR RelationalSchema object that is used by this library, or
     *         null.
     * @throws MetadataException
     */
    public RelationalSchema getRelationalSchema() throws MetadataException {
        RelationalSchema schema = null;
        if (!isUnresolved()) {
            try {
                List usingPackages = new ArrayList(omrLib.getUsingPackages());
                for (java.util.Iterator it = usingPackages.iterator(); it.hasNext() && schema == null;) {
                    Object obj = it.next();
                    if (obj instanceof RelationalSchema) {
                        schema = (RelationalSchema)obj;
                        if (debug) debug("  Found an OMR "+schema.getCMetadataType()+" object to use to get the tables.");                        
                    }
                }
            } catch (MdException e) {
                error(e);
            } catch (RemoteException e) {
                error(e);
            }
        }
        return schema;    
    }
    /**
     * @return the same result as getAccessibleTables().
     *         
     * @see #getAccessibleTables()
     */
    public List getTables() throws MetadataException {
        return getAccessibleTables();
    }
    
// SASLibrary interface methods - end

// NonOMAResource abstract method implementation - begin

    /**
     * @return {@inheritDoc}
     */
    public String getType() {
    	return getMessage("Type.SASLibrary.txt");
    }

    /**
     * @return {@inheritDoc}
     */
    public ExternalResourceType getResourceType() {
    	return ExternalResourceType.Library;
    }

    /**
     * Notes the relationships between this library and its unresolved tables.
     */
    protected void addRelationshipsToUnresolvedResources(IdentityHashMap mapping) {
        noteRelationshipsWithOtherUnresolvedResources(mapping, "Tables", _unresolvedAccessibleTablesWhenV2Unresolved);
    }

// NonOMAResource abstract method implementation - end

// AbstractModelRepositoryResource method implementation(s) - begin

    /**
     * SASLibrary objects never have a constraining resource.
     * @inheritDoc
     */
    public AbstractModelRepositoryResource getConstrainingResource() throws MetadataException {
        return null;
    }

    /**
     * <p>See AbstractModelRepositoryResource.writeExternalReference(Element,WritingContext)</p>
     * <p>The OMASASLibrary type implementation must write the schema name to the external reference</p>
     * @inheritDoc
     */
    protected void writeExternalReference(Element thisElement, WritingContext writingContext) throws MetadataException {
        
        super.writeExternalReference(thisElement, writingContext);
        
        RelationalSchema schema = getRelationalSchema();
        
        if (schema != null) {
            OMAResourceImpl omaSchema = (OMAResourceImpl)getReposObject(schema);
            setAttr(thisElement, "schemaName", omaSchema.getLabel());
            setAttr(thisElement, "schemaType", omaSchema.getResourceType().getOMRType());
        } else if (isUnresolved()) {
            // If unresolved, write out whatever might have been known
            // at creation time for the schema/type.
            
            setAttr(thisElement, "schemaName", _unresolvedSchemaName);
            setAttr(thisElement, "schemaType", _unresolvedOMASchemaType);
        }   
    }
    
    /**
     * <p>See AbstractModelRepositoryResource.consumeExternalReferenceAttributes(AttributesProvider)</p>
     * <p>The OMASASLibrary type implementation must look for and consume schema name attribute(s)</p>
     * @inheritDoc
     */
    public void consumeExternalReferenceAttributes(AttributesProvider attrsProvider) throws SAXException {
        
        super.consumeExternalReferenceAttributes(attrsProvider);
        _unresolvedSchemaName = attrsProvider.consumeAttr("schemaName");
        _unresolvedOMASchemaType = attrsProvider.consumeAttr("schemaType");
    }
    
    /**
     * <p>See AbstractModelRepositoryResource.consumeExternalReferenceRelatedItems(RelatedObjectListsHolder)</p>
     * <p>The OMASASLibrary type implementation must look for and consume any table related item(s)</p>
     * @inheritDoc
     */
    public void consumeExternalReferenceRelatedItems(RelatedObjectListsHolder rilsHolder) throws SAXException {
        
        super.consumeExternalReferenceRelatedItems(rilsHolder);
        _unresolvedAccessibleTablesWhenV2Unresolved = rilsHolder.consumeObjects("Tables", OMATable.class);

        // In V2, the library must contain cross references to the tables that it owns or represents.
        
        setTableToAccessingLibraryLink();
    }
    
    private void setTableToAccessingLibraryLink() {

        int size = _unresolvedAccessibleTablesWhenV2Unresolved.size();
        
        for (int i = 0; i < size; i++) {
            OMATable unresolvedTable = (OMATable)_unresolvedAccessibleTablesWhenV2Unresolved.get(i);
            unresolvedTable.setAccessingSASLibraryWhenUnresolved(this);
        }
    }
    
    /**
     * <p>See AbstractModelRepositoryResource.getSoftwareServers()</p>
     * @inheritDoc
     */
    public List getSoftwareServers() throws MetadataException {
        List out = null;

        if (isUnresolved()) {
            
            if (getV2ResourceResolutionRelationshipsApply()) {
                out = new ArrayList();
                if (_serverWhenV2Unresolved != null) {
                    out.add(_serverWhenV2Unresolved);
                }
            } else {
                unresolvedCheck();
            }
        } else {
            out = super.getSoftwareServers();
        }
        return out;
    }

// AbstractModelRepositoryResource method implementation(s) - end

// OMA specific "extension" methods - begin

    /**
     * Sets the server that accesses this library while unresolved.
     * @param server
     */
    public void setAccessingServerWhenUnresolved(OMASASWorkspaceServer server) {
        _serverWhenV2Unresolved = server;
    }
    
    /**
     * @return the server reference set for the unresolved library, or null
     */
    public OMASASWorkspaceServer getAccessingServerWhenUnresolved() {
        return _serverWhenV2Unresolved;
    }

    /**
     * Get the class object that represents the type of the server object.
     * @return the class object that represents the type of the server object.
     */
    protected Class getServerType() {
        return OMASASWorkspaceServer.class;
    }
    
    /**
     * Returns the library name, or null if no name could be determined. 
     * 
     * @return The name of the library, or null if no name could be determined.
     * @throws MetadataException 
     */
    public String getLibref() throws MetadataException {
        
        unresolvedCheck();
        
        String libref = null;

        try {
            libref = omrLib.getLibref();
        } catch (RemoteException e) {
            error(e);
        }
        return libref;
    }

    /**
     * @return the engine name of the library, or null.
     */
    public String getEngine() throws MetadataException {
        
        unresolvedCheck();    
        
        String engine = null;

        try {
            engine = omrLib.getEngine();
        } catch (RemoteException e) {
            error(e);
        }
        return engine;
    }

    /**
     * 
     * @return false if the OMR library reports it is not preassigned, true otherwise.
     */
    public boolean isPreassigned() throws MetadataException {
        
        unresolvedCheck();
        
        boolean result = true;

        try {
            int preassigned = omrLib.getIsPreassigned();
            if (preassigned == 0) {
                result = false;
            }
        } catch (RemoteException e) {
            error(e);
        }

        return result;
    }

    /**
     * @return a libname statement, with passwords encoded, or null if no statement
     *         could be retrieved.
     * @precondition caller must call only for resolved libraries 
     */
    public String getLibnameStatement() throws MetadataException {
    	return getLibnameStatement(false);
    }

    /**
     * @param ignorePreassigned if true, will ignore preassigned libnames (is_preassigned attribute) 
     * @return {@inheritDoc}
     */
    public String getLibnameStatement(boolean ignorePreassigned) throws MetadataException {
        
        if (debug) debug(">> getLibnameStatement");
        
        unresolvedCheck();        
        
        String stmt = null;

        try {
            boolean encodePasswords = true;
            boolean genFileNameForXMLLibs = true;
            UserContextInterface userContext = getSession().getUserContext();
            
            MdLibGenInterface generator = com.ralnoro.metadata.remote.MdModelUtil.getInstance(userContext, (String) null, encodePasswords, genFileNameForXMLLibs, ignorePreassigned);
            stmt = generator.genLibname(omrLib);
            if (debug) debug("<< getLibnameStatement returning: "+stmt);
        } catch (MdException e) {
            error(e);
        } catch (RemoteException e) {
            error(e);
        }
        
        return stmt;
    }
    
    /**
     * @precondition caller must have verified the preconditions for the method 
     * @param connectionName if specified, includes the "as [connectionName]" portion of the statement
     * @return a connect statement for explicit pass-through
     * @see com.ralnoro.iquery.metadata.physical.SASLibrary#getConnectStatementForExplicitPassThru(String)
     * 
     */
    public String getConnectStatementForExplicitPassThru(String connectionName) throws MetadataException {

        if (debug) debug(">> getConnectStatementForExplicitPassThru");

        unresolvedCheck();        
        
        StringBuffer connectStmt = new StringBuffer();
    
        try {
            boolean encodePasswords = true;
            boolean genFileNameForXMLLibs = true;
            UserContextInterface userContext = getSession().getUserContext();
            MdLibGenInterface generator = com.ralnoro.metadata.remote.MdModelUtil.getInstance(userContext, (String) null, encodePasswords, genFileNameForXMLLibs);
            
            // Get the connection options
            String dbmsOptions = generator.genConnectionOptions(omrLib);
    
            // build the SQL connection statement. The connect text will be of the form:
            //
            // connect to [dbms] [as name] ( prop=val <...> ); 
    
            // Get the dbms
    
            String dbms = omrLib.getEngine();
    
            connectStmt.append("  connect to "+dbms);
            
            // connection name specified?
            
            if (connectionName != null && connectionName.trim().length() > 0) {
                
                // yes, add the "as" phrase
                
                connectStmt.append(" as "+connectionName+"  ");
            }
            
            // Add the connection properties.
            
            connectStmt.append("( "+dbmsOptions + " ");
            connectStmt.append(" ); ");
        } catch (MdException e) {
            error(e);
        } catch (RemoteException e) {
            error(e);
        }
        
        if (debug) debug("<< getConnectStatementForExplicitPassThru returning: "+connectStmt);
        
        return connectStmt.toString();
    }
    
    private void fetchAccessibleTables() throws RemoteException, MdException {
        
        String template = OMRTemplates.getTablesInLibraryTemplate();
        MdOMIUtil omiUtil = omrLib.getObjectStore().getFactory().getOMIUtil();
        omiUtil.getMetadataAllDepths(omrLib, null, null, template, 260);
    }
    
// OMA specific "extension" methods - end
    
// PhysicalResource interface method implementation - begin

    /**
     * @return {@inheritDoc}
     */
    
    public PhysicalResource getParentResource() throws MetadataException {
        
        // When unresolved, or when no parent is found, fall back to the
        // server set for the unresolved library.
        
        PhysicalResource returnValue = null;
        
        if (isUnresolved()) {
            returnValue = getAccessingServerWhenUnresolved();
        } else {
            returnValue = super.getParentResource();
            if (returnValue == null) {
                returnValue = getAccessingServerWhenUnresolved();
            }
        }
        return returnValue;
    }
    
    /**
     * Get child resources of the library, i.e. the tables in the library.
     * The type parameter is not used.
     * @return the tables belonging to the library
     * @throws MetadataException 
     */
    public List getChildResources(ExternalResourceType type) throws MetadataException {
        
        return getAccessibleTables();
    }
            
// PhysicalResource interface method implementation - end
            
    /**
     * @return {@inheritDoc}
     */
    public String getSearchString() throws MetadataException {

        StringBuffer search = new StringBuffer("*[@Name='");
        
        String name = getLabel();
        
        OMAResourceImpl parent = (OMAResourceImpl)getParentResource();
        
        String parentSearchStr = parent.getUsedBySearchString(getResourceType());
        
        search.append(name).append("'][").append(parentSearchStr).append("]");
        
        return search.toString();
    }            
    
    /**
     * Computes an XPath search string that locates this library from a resource of the
     * given using type. If the library is unresolved and an unresolved schema name is known,
     * the search goes through the schema.
     * 
     * @param      usingType the type of the resource that uses this library
     * @return     an XPath search criteria 
     * @throws     MetadataException 
     * @precondition the usingType is non-null
     */
    public String getUsedBySearchString(ExternalResourceType usingType) throws MetadataException {
        
        String search = null;
        
        boolean isUnresolvedSchema =  isUnresolved() && _unresolvedSchemaName != null;
        
        if (isUnresolvedSchema) {
            ExternalResourceType schemaType = ExternalResourceType.getExternalResourceTypeForMetadataType(_unresolvedOMASchemaType);
            String associationName = usingType.getAssociationToTypeName(schemaType);
            StringBuffer buf = new StringBuffer(associationName);
            buf.append("/*[@Name='").append(_unresolvedSchemaName).append("']/").append(getOMALibraryUsedBySearchString(schemaType));
            search = buf.toString();
        } else {
            search = getOMALibraryUsedBySearchString(usingType);
        }

        return search;
    }
    
    private String getOMALibraryUsedBySearchString(ExternalResourceType usingType) throws MetadataException {
        
        OMAResourceImpl parent = (OMAResourceImpl)getParentResource();
        
        ExternalResourceType type = getResourceType();
        
        String associationName = usingType.getAssociationToTypeName(type);
        
        StringBuffer search = new StringBuffer(associationName);
        
        // Schema and library users address the library by its SASLibrary type;
        // all other users match any type.
        
        if (usingType == ExternalResourceType.DatabaseSchema || usingType == ExternalResourceType.RelationalSchema || usingType == ExternalResourceType.Library) {
            
            search.append("/SASLibrary");
            
        } else {

            search.append("/*");
        }
        
        search.append("[@Name='").append(getLabel()).append("']/").append(parent.getUsedBySearchString(type));
        
        return search.toString();
    }

    /**
     * Adds an unresolved table to this library and links the table back to the library.
     * @inheritDoc
     */
    public void addUnresolvedChildResource(PhysicalResource childResource) throws MetadataException { 
        
        if (childResource != null && childResource instanceof OMATable) {
            if (! _unresolvedAccessibleTablesWhenV2Unresolved.contains(childResource)) {
                _unresolvedAccessibleTablesWhenV2Unresolved.add(childResource);
                
                // In V2, the library must contain cross references to the tables that it owns or represents.
                
                ((OMATable)childResource).setAccessingSASLibraryWhenUnresolved(this);            
            }
        }
    }
    
    /**
     * Sets the workspace server that accesses this library while unresolved.
     * @inheritDoc
     */
    public void setUnresolvedParentResource(PhysicalResource parentResource) throws MetadataException {
        if (parentResource != null && parentResource instanceof OMASASWorkspaceServer) {
            OMASASWorkspaceServer server = (OMASASWorkspaceServer)parentResource;
            setAccessingServerWhenUnresolved(server);
        }
    }

    /**
     * Updates the library properties to match that of the specified source.
     * @param sourceResource
     * @throws MetadataException 
     * @pre the sourceResource param should be of type OMASASLibrary
     */
    public void setUnresolvedProperties(PhysicalResource sourceResource) throws MetadataException {
        super.setUnresolvedProperties(sourceResource);  
        
        if (sourceResource != null && sourceResource instanceof OMASASLibrary)  {    
            
            OMASASLibrary sourceLibrary = (OMASASLibrary)sourceResource;

            RelationalSchema schema = sourceLibrary.getRelationalSchema();
            
            if (schema != null) {
                OMAResourceImpl omaSchema = (OMAResourceImpl)getReposObject(schema);
                _unresolvedSchemaName = omaSchema.getLabel();
                _unresolvedOMASchemaType = omaSchema.getResourceType().getOMRType();
            } else if (sourceLibrary.isUnresolved() && sourceLibrary._unresolvedSchemaName != null) {
                _unresolvedSchemaName = sourceLibrary._unresolvedSchemaName;
                _unresolvedOMASchemaType = sourceLibrary._unresolvedOMASchemaType;
            }   
        }
    }
    
     /**
     * Get DNS or IP address of the SAS Library host 
     * @return the host name as a string, or null if not known{@inheritDoc}
     */
    public String getDBMSHost() throws MetadataException {
        String host = null;
    
        try {
            SASClientConnection connection = omrLib.getLibraryConnection();
            if (connection != null) {
                
                AssociationList alist = connection.getProperties(true);
                List props = new ArrayList(alist);
                Property prop;
                String propName;
                
                for (Iterator it = props.iterator(); it.hasNext();)  {
                    prop = (Property)it.next();
                    propName = prop.getPropertyName();
                    if (propName.equalsIgnoreCase("Host")) {
                        host = prop.getDefaultValue();
                        break;
                    }
                }
            }
        } catch (RemoteException e) {
            error(e);
        } catch (MdException e) {
            error(e);
        }
        return host;    
    }

    /**
     * Get the SAS Library host port number
     * @return the host port, or null if not known {@inheritDoc}
     */
    public String getDBMSPort() throws MetadataException {
        String port = null;
        try {
            SASClientConnection connection = omrLib.getLibraryConnection();
            if (connection != null) {
                
                AssociationList alist = connection.getProperties(true);
                List props = new ArrayList(alist);
                Property prop;
                String propName;
                
                for (Iterator it = props.iterator(); it.hasNext();)  {
                    prop = (Property)it.next();
                    propName = prop.getPropertyName();
                    if (propName.equalsIgnoreCase("Serv")) {
                        port = prop.getDefaultValue();
                        break;
                    }
                }
            }
            
        } catch (RemoteException e) {
            error(e);
        } catch (MdException e) {
            error(e);
        }
        return port;    
    }
}
