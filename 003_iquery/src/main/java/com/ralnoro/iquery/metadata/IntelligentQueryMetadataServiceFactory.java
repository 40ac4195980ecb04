package com.ralnoro.iquery.metadata;

import com.ralnoro.iquery.metadata.impl.IntelligentQueryMetadataService;

/**
 * Makes the metadata service.
 */
public final class IntelligentQueryMetadataServiceFactory
{
    private static IntelligentQueryMetadataServiceInterface s_shared;

    private IntelligentQueryMetadataServiceFactory()
    {
    }

    /**
     * Returns the metadata service of this process. The service keeps the business models
     * made through it, so all callers share one.
     */
    public static synchronized IntelligentQueryMetadataServiceInterface newService()
    {
        if (s_shared == null)
            s_shared = new IntelligentQueryMetadataService();
        return s_shared;
    }
}
