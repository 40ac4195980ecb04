/*
 * Keeps an immutable summary of an information map (name, description, repository id, path and
 * data structure), fixed at construction, so the map can be listed or checked for permission
 * without reading it; toString gives the name.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.services.information.metadata.PathUrl;

/**
 * What is known of an information map without reading it.
 */
public class BriefInformationMapImpl implements BriefInformationMap
{
    private final String _name;

    private final String _description;

    private final String _reposId;

    /**
     * May be null, as for the summary InformationMapImpl builds for a map it holds in memory.
     */
    private final PathUrl _pathUrl;

    private final StructureOfData _structure;

    public BriefInformationMapImpl(String name, String description, String reposId, PathUrl pathUrl, StructureOfData structure)
    {
        _name = name;
        _description = description;
        _reposId = reposId;
        _pathUrl = pathUrl;
        // A null structure is stored as UNKNOWN, so getStructure never returns null.
        _structure = structure == null ? StructureOfData.UNKNOWN : structure;
    }

    public String getName()
    {
        return _name;
    }

    public String getDescription()
    {
        return _description;
    }

    public String getReposId()
    {
        return _reposId;
    }

    public PathUrl getPathUrl()
    {
        return _pathUrl;
    }

    public StructureOfData getStructure()
    {
        return _structure;
    }

    public String toString()
    {
        return _name;
    }
}
