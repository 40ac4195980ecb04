package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.physical.RelationalSchema;

/**
 * A data selection whose results are stored in a new table of a relational schema.
 */
public interface CreateTableDataSelection extends DataSelection
{
    DataSelection getDataSelection();

    RelationalSchema getRelationalSchemaForCreation();
}
