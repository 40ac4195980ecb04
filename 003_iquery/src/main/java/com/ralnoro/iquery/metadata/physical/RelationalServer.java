package com.ralnoro.iquery.metadata.physical;

/**
 * A server that runs relational (SQL) queries.
 */
public interface RelationalServer extends SoftwareServer
{
}
