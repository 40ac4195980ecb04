package com.ralnoro.iquery.metadata.physical;

/**
 * A member of a level.
 */
public interface Member extends OlapItem
{
}
