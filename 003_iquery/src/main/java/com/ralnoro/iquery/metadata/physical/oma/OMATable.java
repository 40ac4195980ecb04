/*
 * Describes a physical table of the metadata server, with its columns and the library or schema
 * that holds it. The parent comes from the base class or, while none is set there, from the
 * library given through setAccessingSASLibraryWhenUnresolved. getAccessPath reads that parent to
 * fill in the relational schema and server used to reach the data.
 */
package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.physical.RelationalSchema;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table of the metadata server: its columns and the library it is read through.
 */
public class OMATable extends OMAResourceImpl implements Table
{
    private static final long serialVersionUID = 1L;

    private List _columns = new ArrayList();

    private OMASASLibrary _libraryWhenUnresolved;

    public OMATable()
    {
    }

    public OMATable(Object omrTable, SessionContextInterface session, MetadataServerInterface metadataServer) throws MetadataException
    {
        super(omrTable, session, metadataServer);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.Table;
    }

    public List getColumns() throws MetadataException
    {
        // Returns a copy, so callers cannot add or remove the table's columns.
        return new ArrayList(_columns);
    }

    public Column getColumnWithSasName(String sasName) throws MetadataException
    {
        // Scans the columns in order and returns the first whose SAS name matches through
        // sameIgnoreCase. It returns null when none matches, including when there are no columns.
        for (Iterator it = _columns.iterator(); it.hasNext();)
        {
            Column c = (Column) it.next();
            if (sameIgnoreCase(c.getSasName(), sasName))
                return c;
        }
        return null;
    }

    /** The path through the library holding the table (and the library's first server). */
    public AccessPathToRelationalData getAccessPath() throws MetadataException
    {
        PhysicalResource parent = getParentResource();
        AccessPathToRelationalData path = new AccessPathToRelationalData();
        // The path stays empty when there is no parent or the parent is not a RelationalSchema.
        if (parent instanceof RelationalSchema)
        {
            path.setRelationalSchema((RelationalSchema) parent);
            if (parent instanceof OMAResourceImpl)
            {
                List servers = ((OMAResourceImpl) parent).getSoftwareServers();
                // Only the parent's first server is checked, and only if it is a RelationalServer;
                // otherwise the path has a schema but no server.
                if (servers != null && !servers.isEmpty() && servers.get(0) instanceof com.ralnoro.iquery.metadata.physical.RelationalServer)
                    path.setRelationalServer((com.ralnoro.iquery.metadata.physical.RelationalServer) servers.get(0));
            }
        }
        return path;
    }

    /** Sets the library the table is read through while the table is unresolved. */
    public void setAccessingSASLibraryWhenUnresolved(OMASASLibrary library)
    {
        _libraryWhenUnresolved = library;
    }

    public PhysicalResource getParentResource() throws MetadataException
    {
        // A parent set in the base class takes precedence; the unresolved library is used only
        // while no parent is set.
        PhysicalResource parent = super.getParentResource();
        return parent != null ? parent : _libraryWhenUnresolved;
    }

    protected void accumulateDirectlyReferencedItemsInDownwardDefinition(List intoList)
    {
        intoList.addAll(_columns);
    }

    protected String getDefinitionElementName()
    {
        return "ReposTable";
    }
}
