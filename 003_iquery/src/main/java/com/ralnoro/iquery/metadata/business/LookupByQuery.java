package com.ralnoro.iquery.metadata.business;

/**
 * The values are the results of a query.
 */
public class LookupByQuery implements Lookup
{
}
