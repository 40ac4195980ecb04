package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.IQMetadataResourceBundle;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.AbstractModelRepositoryResource;
import com.ralnoro.iquery.metadata.physical.PhysicalResource;
import com.ralnoro.iquery.metadata.resourceutil.physical.ExternalResourceType;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The base of the physical resources read from the SAS metadata server (OMA): the metadata
 * object it wraps, if any, the session and the server. A resource may also be made in memory
 * (with no metadata object), e.g. the dimensions of a cube described by a program.
 */
public abstract class OMAResourceImpl extends AbstractModelRepositoryResource
{
    private static final long serialVersionUID = 1L;

    /** True when OMA tracing is on (system property iquery.oma.debug). */
    protected static final boolean debug = Boolean.getBoolean("iquery.oma.debug");

    private static final Logger s_logger = LogManager.getLogger("com.ralnoro.iquery.metadata.physical.oma");

    private transient Object _omrObject;

    private transient SessionContextInterface _session;

    private transient MetadataServerInterface _metadataServer;

    protected OMAResourceImpl()
    {
    }

    protected OMAResourceImpl(Object omrObject, SessionContextInterface session, MetadataServerInterface metadataServer)
        throws MetadataException
    {
        _omrObject = omrObject;
        _session = session;
        _metadataServer = metadataServer;
    }

    /** The metadata server object this resource wraps, or null for a resource made in memory. */
    public Object getOMRObject()
    {
        return _omrObject;
    }

    public SessionContextInterface getSession()
    {
        return _session;
    }

    /** The kind of resource in the metadata server. */
    public abstract ExternalResourceType getResourceType();

    /** The name of the kind of resource, for users. */
    public String getType()
    {
        return getMessage("Type." + getResourceType().getOMRType() + ".txt");
    }

    /** An XPath search string finding the resource from the root of the repository. */
    public String getSearchString() throws MetadataException
    {
        StringBuilder search = new StringBuilder("*[@Name='").append(getLabel()).append("']");
        PhysicalResource parent = getParentResource();
        if (parent instanceof OMAResourceImpl)
            search.append('[').append(((OMAResourceImpl) parent).getUsedBySearchString(getResourceType())).append(']');
        return search.toString();
    }

    /** An XPath search string finding this resource from a resource of the using type. */
    public String getUsedBySearchString(ExternalResourceType usingType) throws MetadataException
    {
        StringBuilder search = new StringBuilder(usingType.getAssociationToTypeName(getResourceType()));
        search.append("/*[@Name='").append(getLabel()).append("']");
        PhysicalResource parent = getParentResource();
        if (parent instanceof OMAResourceImpl)
            search.append('/').append(((OMAResourceImpl) parent).getUsedBySearchString(getResourceType()));
        return search.toString();
    }

    /** Wraps a metadata server object of a relational schema as a resource. */
    protected OMAResourceImpl getReposObject(Object omrObject) throws MetadataException
    {
        if (omrObject == null)
            return null;
        OMAResourceImpl wrapped;
        if (omrObject instanceof com.ralnoro.metadata.remote.SASLibrary)
            wrapped = new OMASASLibrary((com.ralnoro.metadata.remote.SASLibrary) omrObject, _session, _metadataServer);
        else if (omrObject instanceof com.ralnoro.metadata.remote.RelationalSchema)
            wrapped = new OMARelationalSchema(omrObject, _session, _metadataServer);
        else
            wrapped = new OMATable(omrObject, _session, _metadataServer);
        wrapped.setLabel(String.valueOf(omrObject));
        wrapped.setParentResource(this);
        return wrapped;
    }

    /** Wraps metadata server objects (tables) as resources. */
    protected List getReposObjects(List omrObjects) throws MetadataException
    {
        List out = new ArrayList();
        for (Iterator it = omrObjects.iterator(); it.hasNext();)
            out.add(getReposObject(it.next()));
        return out;
    }

    /** Turns a failure of the metadata server into a MetadataException. */
    protected void error(Throwable e) throws MetadataException
    {
        s_logger.error(e.getMessage(), e);
        throw new MetadataException(e, IQMetadataResourceBundle.getMessageString("OMAResourceImpl.ServerError.fmt.txt",
            new Object[] { getIdentityString(), e.getMessage() }));
    }

    protected void debug(Object message)
    {
        s_logger.debug(String.valueOf(message));
    }

    public String getIdentityString()
    {
        return getResourceType().getOMRType() + " \"" + getLabel() + "\" (" + getID() + ")";
    }
}
