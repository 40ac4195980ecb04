package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.physical.SoftwareServer;

/**
 * A data source of a business model: a table, a query used as a table, or a cube.
 */
public interface DataSource extends BusinessModelResource, BusinessModelObject
{
    String getID();

    /** The server that reads the data source, or null. */
    SoftwareServer getServer();
}
