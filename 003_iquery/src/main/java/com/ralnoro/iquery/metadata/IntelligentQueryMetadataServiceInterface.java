package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.InformationMap;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.Locale;

/**
 * The entry point to the business metadata: it makes new information maps, finds the
 * business models that a persisted query refers to, and reaches the metadata folders.
 */
public interface IntelligentQueryMetadataServiceInterface
{
    /**
     * Returns the metadata object (a folder, a map) at the given path, or null.
     */
    Object getMetadataInterface(SessionContextInterface session, PathUrl path) throws MetadataException;

    /**
     * Creates a new, empty information map.
     */
    InformationMap newInformationMap(SessionContextInterface session, Locale dataLocale) throws MetadataException;

    /**
     * Makes a business model known under its reference information (see BusinessModel.getReferenceInfo),
     * so that persisted queries based on it can be read back.
     */
    void registerBusinessModel(BusinessModel model);

    /**
     * Returns the business model registered under the reference information, or null.
     */
    BusinessModel findBusinessModel(Object referenceInfo);
}
