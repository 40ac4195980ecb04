package com.ralnoro.iquery.metadata.business;

/**
 * A data selection that sees through to a parent data selection: it has the parent's result
 * items, filters and properties unless it sets its own.
 */
public interface LookThroughDataSelection extends DataSelection
{
}
