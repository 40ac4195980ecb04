/*
 * Builds a LookThroughDataSelectionImpl subclass from a look-through element: the static factory
 * creates the object with the session and metadata service, then fills it through the inherited
 * readIn.
 */
package com.ralnoro.iquery.strategies.combined;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.LookThroughDataSelectionImpl;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A look-through data selection read together with the data embedded beside it (the
 * EmbeddedData element of a DualBusinessQuery).
 */
public class LookThroughDataSelectionWithEmbedded extends LookThroughDataSelectionImpl
{
    public LookThroughDataSelectionWithEmbedded(SessionContextInterface session,
                                                IntelligentQueryMetadataServiceInterface iqService)
    {
        super(session, iqService);
    }

    public static LookThroughDataSelectionWithEmbedded readInNewLookThroughDataSelectionWithEmbedded(
        SessionContextInterface session, IntelligentQueryMetadataServiceInterface iqService, Element ltdsElement,
        Element embeddedElement, Map reuseModels) throws MetadataException
    {
        // The instance is created first, so readIn has the session and service it was built with.
        LookThroughDataSelectionWithEmbedded ds = new LookThroughDataSelectionWithEmbedded(session, iqService);
        // readIn reads ltdsElement into this instance, with reuseModels passed through; a
        // MetadataException propagates and no object is returned.
        ds.readIn(ltdsElement, reuseModels);
        return ds;
    }
}
