package com.ralnoro.iquery.metadata.physical;

/**
 * A server that runs queries (a SAS workspace server, an OLAP server, a DBMS).
 */
public interface SoftwareServer extends PhysicalResource
{
}
