package com.ralnoro.iquery.metadata.business;

/**
 * How the values a data item can take are found (for filters and prompts).
 */
public interface Lookup
{
}
