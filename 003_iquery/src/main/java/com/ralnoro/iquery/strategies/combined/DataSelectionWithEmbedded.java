/*
 * Builds a DataSelectionImpl subclass from a data-selection element: the static factory creates
 * the object with the session and metadata service, then fills it through the inherited readIn,
 * passing reuseModels through.
 */
package com.ralnoro.iquery.strategies.combined;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.DataSelectionImpl;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A data selection read together with the data embedded beside it (the EmbeddedData element of
 * a DualBusinessQuery).
 */
public class DataSelectionWithEmbedded extends DataSelectionImpl
{
    public DataSelectionWithEmbedded(SessionContextInterface session, IntelligentQueryMetadataServiceInterface iqService)
    {
        super(session, iqService);
    }

    public static DataSelectionWithEmbedded readInNewDataSelectionWithEmbedded(SessionContextInterface session,
                                                                               IntelligentQueryMetadataServiceInterface iqService,
                                                                               Element dsElement, Element embeddedElement,
                                                                               Map reuseModels) throws MetadataException
    {
        // The object must exist, with its session and service set, before readIn can read the
        // element into it.
        DataSelectionWithEmbedded ds = new DataSelectionWithEmbedded(session, iqService);
        // readIn reads dsElement into this instance; if it throws MetadataException, the exception
        // propagates and no object is returned.
        ds.readIn(dsElement, reuseModels);
        return ds;
    }
}
