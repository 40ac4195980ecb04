/*
 * Reads a query element into a DataSelection by passing it, with the reuse map, metadata service
 * and session, to CloneDataSelectionFactory; this class adds no logic of its own.
 */
package com.ralnoro.iquery.strategies.combined;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.strategies.sas.oma.CloneDataSelectionFactory;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Reads any kind of query element: a plain or look-through data selection, or one that carries
 * embedded data (DualBusinessQuery, DataSelectionWithEmbedded, LookThroughDataSelectionWithEmbedded).
 */
public final class CombinedDataSelectionFactory
{
    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private CombinedDataSelectionFactory()
    {
    }

    public static DataSelection readDataSelection(Element element, HashMap reuseModels,
                                                  IntelligentQueryMetadataServiceInterface metadataService,
                                                  SessionContextInterface session) throws MetadataException
    {
        // The target takes the same values in another order, with the reuse map moved after the
        // service and session. A MetadataException from it propagates unchanged.
        return CloneDataSelectionFactory.readDataSelection(element, metadataService, session, reuseModels);
    }
}
