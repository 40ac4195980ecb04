package com.ralnoro.iquery.execution;

import com.ralnoro.iom.SASMDX.IMDXServer;
import com.ralnoro.iom.SASMDX.OLAPServer;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadata;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQMetadataInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQOLAPDataSet;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.IQOLAPDataSetInterface;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.ISessionCacheContainer;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.PreFilterDLLGeneration;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A session's connection to an OLAP server: the metadata and data sets it handed out, and for each filter
 * state of a cube (cache key) the server session and the parent filter applied on it.
 */
public class OLAPConnectionResource
{
    /**
     * Keys are held weakly, so a session's connections go once nothing else refers to the session.
     * The class object is the key for a null session and stays as long as the class is loaded.
     */
    private static final Map s_resources = new java.util.WeakHashMap();

    private final LogicalServerInterface _server;
    private final IMDXServer _session;
    private final Map _containers = new HashMap();
    private final Set _applied = new HashSet();
    /**
     * Handed-out metadata and data sets are tracked by identity, not equals; each value is the
     * cache key the object uses.
     */
    private final Map _inUse = new IdentityHashMap();

    protected OLAPConnectionResource(LogicalServerInterface server, RetrievalPolicy policy)
    {
        _server = server;
        // The connection opens here, so getInstance opens at most one per session and server key.
        _session = OLAPConnectionInfoUtil.connect(server);
    }

    /** The connection of the session to the server (one per session and server). */
    public static synchronized OLAPConnectionResource getInstance(SessionContextInterface session, LogicalServerInterface server,
                                                                  RetrievalPolicy policy)
    {
        // All calls with a null session share one map.
        Object key = session == null ? (Object) OLAPConnectionResource.class : session;
        Map perServer = (Map) s_resources.get(key);
        if (perServer == null)
        {
            perServer = new HashMap();
            s_resources.put(key, perServer);
        }
        // Servers with the same name, host and port share one connection; a null server gets the
        // key "".
        String serverKey = server == null ? "" : server.getName() + "@" + server.getHost() + ":" + server.getPort();
        OLAPConnectionResource resource = (OLAPConnectionResource) perServer.get(serverKey);
        if (resource == null)
        {
            resource = new OLAPConnectionResource(server, policy);
            perServer.put(serverKey, resource);
        }
        return resource;
    }

    public LogicalServerInterface getServer()
    {
        return _server;
    }

    /** The server object (it answers the server status calls). */
    public org.omg.CORBA.Object getObject()
    {
        // When the session is not a CORBA object, the server singleton answers instead.
        return (_session instanceof org.omg.CORBA.Object) ? (org.omg.CORBA.Object) _session : OLAPServer.getInstance();
    }

    /**
     * Synchronized so two threads asking for the same key get the same container.
     */
    private synchronized ISessionCacheContainer container(String cacheKey, String cubeName)
    {
        ISessionCacheContainer c = (ISessionCacheContainer) _containers.get(cacheKey);
        if (c == null)
        {
            c = new ISessionCacheContainer(_session, cubeName);
            _containers.put(cacheKey, c);
        }
        return c;
    }

    public synchronized ISessionCacheContainer getISessionContainerFromCache(String cacheKey)
    {
        return (ISessionCacheContainer) _containers.get(cacheKey);
    }

    /** Drops the cached filter states of the cube that nothing handed out uses any more. */
    public synchronized void closeUnusedConnectionObjects(String cubeName)
    {
        // The in-use cache keys are gathered first so each container check is a set lookup.
        Set used = new HashSet();
        for (Iterator it = _inUse.values().iterator(); it.hasNext();)
            used.add(it.next());
        for (Iterator it = _containers.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            ISessionCacheContainer c = (ISessionCacheContainer) e.getValue();
            // A container goes only when its cube matches (case ignored), no handed-out object
            // uses its key, and no parent filter was set on it. A null cubeName drops nothing.
            if (cubeName != null && cubeName.equalsIgnoreCase(c.getCubeName()) && !used.contains(e.getKey())
                && c.getPreFilterContainer() == null)
            {
                // Removing through the iterator avoids a ConcurrentModificationException. The key
                // also leaves _applied, so isFilterToBeApplied is true for it again.
                it.remove();
                _applied.remove(e.getKey());
            }
        }
    }

    public IQMetadataInterface createMetadataInterface(BusinessModel model) throws GenerationException
    {
        return createMetadataInterface(model, MDXGenerationUtil.DEFAULT_CONSTRUCTOR_BEHAVIOR);
    }

    /** The metadata of the model's cube, for the filter state the constructor behaviour gives. */
    public IQMetadataInterface createMetadataInterface(BusinessModel model, String constructor) throws GenerationException
    {
        String cubeName = OLAPConnectionInfoUtil.getCubeName(model);
        String cacheKey;
        try
        {
            cacheKey = MDXGenerationUtil.buildCacheKey(model, constructor);
        }
        catch (GenerationException e)
        {
            // Caught before the wider type so a GenerationException passes through unwrapped.
            throw e;
        }
        catch (IQueryServicesException e)
        {
            throw new GenerationException(e, e.getLocalizedMessage());
        }
        // The container must exist before the metadata is built, so the key is in _containers when
        // the metadata is used.
        container(cacheKey, cubeName);
        IQMetadata metadata = ConnectionResources.newIQMetadata(_session, cubeName, cacheKey, model, this);
        synchronized (this)
        {
            // Recording the key keeps its container from closeUnusedConnectionObjects until the
            // metadata is released.
            _inUse.put(metadata, cacheKey);
        }
        return metadata;
    }

    /** An empty OLAP data set over the query's cube, for the filter state the constructor behaviour gives. */
    public IQOLAPDataSetInterface createOLAPDataSet(DataSelection model, String constructor) throws GenerationException
    {
        IQMetadataInterface metadata = createMetadataInterface(model, constructor);
        IQOLAPDataSet dataSet = new IQOLAPDataSet((IQMetadata) metadata, null);
        dataSet.setRelatedConnection(this);
        synchronized (this)
        {
            // The data set takes over the metadata's cache key. The metadata entry is removed, so
            // only the data set keeps the container alive.
            _inUse.put(dataSet, metadata.getCacheKey());
            _inUse.remove(metadata);
        }
        return dataSet;
    }

    public synchronized void releaseMetadataInterfaceFromISession(IQMetadataInterface metadata)
    {
        _inUse.remove(metadata);
    }

    public synchronized void releaseOLAPDataSetFromISession(IQOLAPDataSetInterface dataSet)
    {
        _inUse.remove(dataSet);
    }

    /** True when the cache key names a filter state (parent filters) not yet applied on the server session. */
    public synchronized boolean isFilterToBeApplied(String cacheKey)
    {
        // Keys ending in "None" never need a filter, and neither does a null key.
        return cacheKey != null && !cacheKey.endsWith("None") && !_applied.contains(cacheKey);
    }

    public synchronized boolean isFilterApplied(String cacheKey, String cubeName)
    {
        ISessionCacheContainer c = (ISessionCacheContainer) _containers.get(cacheKey);
        // True only while the key is marked applied, its container is still cached, and the cube
        // matches (case ignored; a null cube matches any).
        return _applied.contains(cacheKey) && c != null && (cubeName == null || cubeName.equalsIgnoreCase(c.getCubeName()));
    }

    /** Applies the query's parent filters on the server session of the cache key. */
    public void applyFilterStateOnCube(DataSelection model, String cacheKey, OLAPValues olapValues) throws GenerationException
    {
        // container() takes the lock itself; the filter is built and set outside it.
        ISessionCacheContainer c = container(cacheKey, OLAPConnectionInfoUtil.getCubeName(model));
        PreFilterDLLGeneration preFilter = new PreFilterDLLGeneration(model, olapValues);
        c.setPreFilterContainer(preFilter);
        synchronized (this)
        {
            // The key is marked applied only after its container holds the filter.
            _applied.add(cacheKey);
        }
    }

    /** Applies the query's parent filters, with the OLAP values worked out from the data set's metadata when none are given. */
    public void applyFilterStateOnCube(DataSelection model, String cacheKey, IQOLAPDataSetInterface dataSet, OLAPValues olapValues)
        throws GenerationException, com.ralnoro.storage.olap.OLAPException
    {
        OLAPValues values = olapValues;
        if (values == null)
        {
            // With neither values nor a data set, the OLAP values are built from null metadata.
            com.ralnoro.storage.olap.MetadataInterface metadata = dataSet == null ? null : dataSet.getDatabaseMetadata();
            values = new OLAPValues(metadata, new ArrayList(), model);
        }
        applyFilterStateOnCube(model, cacheKey, values);
    }

    /** The parent filter applied for the model under the cache key, or null. */
    public synchronized PreFilterDLLGeneration getFullParentFilterObjectForBusinessModel(BusinessModel model, String cacheKey)
    {
        ISessionCacheContainer c = (ISessionCacheContainer) _containers.get(cacheKey);
        return c == null ? null : c.getPreFilterContainer();
    }

    public String toString()
    {
        return "OLAPConnectionResource[" + _server + "]";
    }
}
