package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;

/**
 * An information map: the business view of data sources (tables or a cube), with data
 * items, filters, joins and folders.
 */
public interface InformationMap extends BusinessModel
{
    Join newJoin();

    DataSourceRelationalQuery newDataSourceRelationalQuery(DataSelection selection) throws MetadataException;

    /** A new OLAP data source for the named cube (add it with addDataSource). */
    DataSourceCube newDataSourceCube(String cubeName);

    Prompt newPrompt(com.ralnoro.prompts.definitions.PromptDefinitionInterface definition, int expressionType);

    /** The folder holding the item, or null. */
    MapFolder getMapFolderContaining(BusinessItem item);
}
