package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.business.BusinessModelResource;

/**
 * A resource of the physical metadata (servers, libraries, tables, columns, cubes and their
 * dimensions, hierarchies, levels and measures) that business definitions use.
 */
public interface PhysicalResource extends BusinessModelResource
{
}
