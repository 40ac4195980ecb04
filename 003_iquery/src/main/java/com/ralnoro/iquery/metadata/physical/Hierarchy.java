package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;

import java.util.List;

/**
 * A hierarchy of a dimension, with its levels from the top.
 */
public interface Hierarchy extends OlapItem
{
    String getHierarchyName() throws MetadataException;

    String getHierarchyUniqueName() throws MetadataException;

    Dimension getOwningDimension() throws MetadataException;

    /** The levels from the top (the All level first when the hierarchy has one). */
    List getLevels() throws MetadataException;

    /** The unique name of the All member. */
    String getAllMember() throws MetadataException;

    Object clone() throws CloneNotSupportedException;
}
