package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.services.information.metadata.PathUrl;

/**
 * What the metadata server tells of an information map without reading it: its name,
 * description, repository ID, path and structure.
 */
public interface BriefInformationMap
{
    String getName();

    String getDescription();

    /** The ID of the map in the metadata repository. */
    String getReposId();

    PathUrl getPathUrl();

    StructureOfData getStructure();
}
