package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.services.information.metadata.PathUrl;

/**
 * What is known of an information map without reading it.
 */
public class BriefInformationMapImpl implements BriefInformationMap
{
    private final String m_name;

    private final String m_description;

    private final String m_reposId;

    private final PathUrl m_pathUrl;

    private final StructureOfData m_structure;

    public BriefInformationMapImpl(String name, String description, String reposId, PathUrl pathUrl, StructureOfData structure)
    {
        m_name = name;
        m_description = description;
        m_reposId = reposId;
        m_pathUrl = pathUrl;
        m_structure = structure == null ? StructureOfData.UNKNOWN : structure;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getReposId()
    {
        return m_reposId;
    }

    public PathUrl getPathUrl()
    {
        return m_pathUrl;
    }

    public StructureOfData getStructure()
    {
        return m_structure;
    }

    public String toString()
    {
        return m_name;
    }
}
