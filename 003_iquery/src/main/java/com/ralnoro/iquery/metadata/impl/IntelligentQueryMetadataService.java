/*
 * Acts as a metadata service that creates information maps and tracks the business models made
 * through it, and answers path lookups. Models are held by WeakReference in _models, so tracking
 * never keeps a model alive; cleared references are pruned whenever the list is walked. A path
 * lookup checks _metadataObjects by the path object, then by its string form, and only then asks
 * the metadata server. The methods that touch the shared list and map are synchronized, so they
 * are serialized on this instance.
 */
package com.ralnoro.iquery.metadata.impl;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The metadata service of a process: it makes information maps and keeps the business
 * models made through it (weakly), so that persisted queries can find the models they are
 * based on; metadata objects (folders) can be registered under paths, and the others are
 * looked up on the metadata server.
 */
public class IntelligentQueryMetadataService implements IntelligentQueryMetadataServiceInterface
{
    /**
     * Holds WeakReference wrappers of BusinessModel objects, never the models themselves.
     */
    private final List _models = new ArrayList();

    private final Map _metadataObjects = new HashMap();

    public IntelligentQueryMetadataService()
    {
    }

    public synchronized Object getMetadataInterface(SessionContextInterface session, PathUrl path) throws MetadataException
    {
        if (path == null)
            return null;
        Object found = _metadataObjects.get(path);
        if (found == null)
            found = _metadataObjects.get(String.valueOf(path));
        if (found == null)
        {
            try
            {
                // The server is queried only when neither local lookup finds anything.
                found = MetadataServer.getInstance().getObject(path);
            }
            catch (ServiceException e)
            {
                throw new MetadataException(e, e.getMessage());
            }
        }
        return found;
    }

    public InformationMap newInformationMap(SessionContextInterface session, Locale dataLocale) throws MetadataException
    {
        InformationMapImpl map = new InformationMapImpl(session, this);
        if (dataLocale != null)
            map.setDataLocale(dataLocale);
        registerBusinessModel(map);
        return map;
    }

    public synchronized void registerBusinessModel(BusinessModel model)
    {
        if (model == null)
            return;
        for (Iterator it = _models.iterator(); it.hasNext();)
        {
            // A cleared reference means its model was collected; it is removed here while the list
            // is walked.
            Object m = ((WeakReference) it.next()).get();
            if (m == null)
                it.remove();
            else if (m == model)
                return;
        }
        _models.add(new WeakReference(model));
    }

    /** The registered model whose reference information (or, failing that, label) is the given one. */
    public synchronized BusinessModel findBusinessModel(Object referenceInfo)
    {
        if (referenceInfo == null)
            return null;
        BusinessModel byLabel = null;
        for (Iterator it = _models.iterator(); it.hasNext();)
        {
            BusinessModel m = (BusinessModel) ((WeakReference) it.next()).get();
            if (m == null)
            {
                it.remove();
                continue;
            }
            // A reference-info match returns at once; a label match is only remembered, so it is
            // used only if no model's reference info matches.
            if (referenceInfo.equals(m.getReferenceInfo()))
                return m;
            // Only the first label match is kept: if models A and B both have the label "Sales"
            // and none has that reference info, A is returned.
            if (byLabel == null && referenceInfo.equals(m.getLabel()))
                byLabel = m;
        }
        return byLabel;
    }
}
