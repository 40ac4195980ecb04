/*
 * Describes a workspace server of the metadata server and the list of SAS libraries assigned to
 * it. The list is copied both when it is set and when it is read, so callers never change it in
 * place. Setting the list also links each OMA library back to this server.
 */
package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.SASWorkspaceServer;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A SAS workspace server of the metadata server and the SAS libraries assigned to it.
 */
public class OMASASWorkspaceServer extends OMAResourceImpl implements SASWorkspaceServer
{
    private static final long serialVersionUID = 1L;

    private List _libraries = new ArrayList();

    public OMASASWorkspaceServer()
    {
    }

    public OMASASWorkspaceServer(Object omrServer, SessionContextInterface session, MetadataServerInterface metadataServer)
        throws MetadataException
    {
        super(omrServer, session, metadataServer);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.WorkspaceServer;
    }

    public List getSasLibraries() throws MetadataException
    {
        // Returns a new list on each call; changes to it do not reach the server.
        return new ArrayList(_libraries);
    }

    /** Sets the libraries; each OMA library gets this server as its server. */
    public void setSasLibraries(List libraries)
    {
        // Null clears the libraries. Entries that are not OMASASLibrary are kept in the list but
        // get no link back to the server.
        _libraries = libraries == null ? new ArrayList() : new ArrayList(libraries);
        for (Iterator it = _libraries.iterator(); it.hasNext();)
        {
            Object lib = it.next();
            if (lib instanceof OMASASLibrary)
                ((OMASASLibrary) lib).setAccessingServerWhenUnresolved(this);
        }
    }

    protected String getDefinitionElementName()
    {
        return "ReposSASWorkspaceServer";
    }
}
