/*
 * Wraps a relational schema object of the metadata server and lists its tables as resources.
 * getTables asks the server object for its tables and wraps each one through the inherited
 * getReposObjects, which also makes this schema their parent. getTableWithLabel searches that
 * list. A schema built with the no-argument constructor holds no server object, so its table list
 * is empty.
 */
package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.physical.RelationalSchema;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A relational schema of the metadata server (a database schema, a SAS library) and its
 * tables: read from the server object, or set in memory.
 */
public class OMARelationalSchema extends OMAResourceImpl implements RelationalSchema
{
    private static final long serialVersionUID = 1L;

    public OMARelationalSchema()
    {
    }

    /**
     * The base constructor only stores these three values; the tables are fetched later, on each
     * getTables call.
     */
    public OMARelationalSchema(Object omrSchema, SessionContextInterface session, MetadataServerInterface metadataServer)
        throws MetadataException
    {
        super(omrSchema, session, metadataServer);
    }

    public ExternalResourceType getResourceType()
    {
        return ExternalResourceType.RelationalSchema;
    }

    /** The tables of the server object. */
    public List getTables() throws MetadataException
    {
        unresolvedCheck();
        Object omr = getOMRObject();
        List out = new ArrayList();
        // Any other object, including null for a schema made in memory, skips the server and
        // leaves the list empty.
        if (omr instanceof com.ralnoro.metadata.remote.RelationalSchema)
        {
            try
            {
                Object tables = ((com.ralnoro.metadata.remote.RelationalSchema) omr).getTables();
                // The returned collection is copied into a list and each element is wrapped as a
                // SAS library, a schema or, otherwise, a table, labelled with its string form.
                out = getReposObjects(new ArrayList((Collection) tables));
            }
            catch (Exception e)
            {
                // error logs the failure and always throws a MetadataException, so the empty list
                // is never returned after a server failure.
                error(e);
            }
        }
        return out;
    }

    public List getContainedTables() throws MetadataException
    {
        return getTables();
    }

    /** The table of the label (case ignored), or null; two tables of that label are an error. */
    public Table getTableWithLabel(String tableLabel) throws MetadataException
    {
        Table found = null;
        // The loop does not stop at the first match, so that a second table with the same label is
        // detected; a label that matches nothing returns null.
        for (Iterator it = getContainedTables().iterator(); it.hasNext();)
        {
            Table table = (Table) it.next();
            if (sameIgnoreCase(table.getLabel(), tableLabel))
            {
                if (found != null)
                {
                    Object[] args = new Object[] { tableLabel, this };
                    MetadataException me = new MetadataException(getMessageFormatter("OMARelationalSchema.DuplicateTableFound.fmt.txt", args));
                    me.setReason(new Reason(this, Reason.CATEGORY_RESOURCE, 80, "OMARelationalSchema.DuplicateTableFound.fmt.txt", args));
                    throw me;
                }
                found = table;
            }
        }
        return found;
    }

    protected String getDefinitionElementName()
    {
        return "ReposRelationalSchema";
    }
}
