package com.ralnoro.iquery.strategies.combined;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.DataSelectionImpl;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A data selection read together with the data embedded beside it (the EmbeddedData element of
 * a DualBusinessQuery), which it keeps for the caller.
 */
public class DataSelectionWithEmbedded extends DataSelectionImpl
{
    private Element m_embeddedData;

    public DataSelectionWithEmbedded(SessionContextInterface session, IntelligentQueryMetadataServiceInterface iqService)
    {
        super(session, iqService);
    }

    /** The EmbeddedData element read with this selection, or null when there was none. */
    public Element getEmbeddedData()
    {
        return m_embeddedData;
    }

    public void setEmbeddedData(Element embeddedData)
    {
        m_embeddedData = embeddedData;
    }

    public static DataSelectionWithEmbedded readInNewDataSelectionWithEmbedded(SessionContextInterface session,
                                                                               IntelligentQueryMetadataServiceInterface iqService,
                                                                               Element dsElement, Element embeddedElement,
                                                                               Map reuseModels) throws MetadataException
    {
        DataSelectionWithEmbedded ds = new DataSelectionWithEmbedded(session, iqService);
        ds.readIn(dsElement, reuseModels);
        ds.setEmbeddedData(embeddedElement);
        return ds;
    }
}
