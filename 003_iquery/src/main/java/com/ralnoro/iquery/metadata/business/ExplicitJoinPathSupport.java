package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A query that can be told which joins to use (the joins, in order).
 */
public interface ExplicitJoinPathSupport
{
    List getExplicitJoinPath();

    void setExplicitJoinPath(List joins) throws MetadataException;
}
