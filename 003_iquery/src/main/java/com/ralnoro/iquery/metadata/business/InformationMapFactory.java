package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.services.session.SessionContextInterface;

/**
 * Gives the information map a BriefInformationMap describes: a copy of its own for each caller of
 * the one the metadata service knows under its repository ID or name, or a new empty map for it.
 */
public class InformationMapFactory
{
    private static final InformationMapFactory s_instance = new InformationMapFactory();

    protected InformationMapFactory()
    {
    }

    public static InformationMapFactory getInstance()
    {
        return s_instance;
    }

    public InformationMap newInformationMap(SessionContextInterface session, IntelligentQueryMetadataServiceInterface service,
        BriefInformationMap briefMap) throws MetadataException
    {
        BusinessModel known = service.findBusinessModel(briefMap.getReposId());
        if (!(known instanceof InformationMap))
            known = service.findBusinessModel(briefMap.getName());
        if (known instanceof InformationMapImpl)
            return ((InformationMapImpl) known).copy(session);
        if (known instanceof InformationMap)
            return (InformationMap) known;
        InformationMapImpl map = new InformationMapImpl(session, service);
        map.setBriefMap(briefMap);
        if (briefMap.getReposId() != null)
            map.setID(briefMap.getReposId());
        service.registerBusinessModel(map);
        return map;
    }
}
