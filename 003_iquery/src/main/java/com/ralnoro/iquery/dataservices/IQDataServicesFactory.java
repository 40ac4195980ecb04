/*
 * Builds IQDataServices objects tied to a metadata service; the private constructor leaves the
 * static newService as the only entry point.
 */
package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;

/**
 * Makes the data services of a metadata service.
 */
public final class IQDataServicesFactory
{
    private IQDataServicesFactory()
    {
    }

    public static IQDataServices newService(IntelligentQueryMetadataServiceInterface metadataService)
    {
        IQDataServices services = new IQDataServices();
        // The field is written directly, from this same package.
        services._iqService = metadataService;
        return services;
    }
}
